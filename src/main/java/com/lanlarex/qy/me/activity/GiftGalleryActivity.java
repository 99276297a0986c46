/*
 * Extends GiftWallActivity: its initView runs first, then the viewed user's avatar is loaded and
 * the gift request is sent. Launcher.open is the entry point; it puts uid, avatar and self into
 * the intent, and initView reads uid and avatar back. The reply's gifts go to
 * getAdapter().setGifts. An empty label is shown when there are no gifts, which includes an empty
 * list, a missing list and a result other than 1.
 */
package com.lanlarex.qy.me.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;


import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.CommonUtils;

/** A user's gift wall filled with the gifts they received (/user/gift_gallery), under their avatar. */
public class GiftGalleryActivity extends GiftWallActivity {

    /**
     * A single shared Launcher, so callers write GiftGalleryActivity.launcher.open(context, uid,
     * avatar, self).
     */
    public static final Launcher launcher = new Launcher();

    /** Opens the gallery of a user. */
    public static class Launcher {
        public void open(Context context, String uid, String avatar, boolean self) {
            Intent intent = new Intent(context, GiftGalleryActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("avatar", avatar);
            intent.putExtra("self", self);
            context.startActivity(intent);
        }
    }

    /** Reply of /user/gift_gallery. */
    public static class GiftGalleryResponse extends HttpBaseResponse {
        private List<GalleryGift> data;

        public List<GalleryGift> getData() {
            return data;
        }
    }

    public static class GalleryGift {
        private String name;
        private String gift_url;
        private int num;

        public String getName() {
            return name;
        }

        public String getGift_url() {
            return gift_url;
        }

        public int getNum() {
            return num;
        }
    }

    @Override
    public void initView() {
        // The parent's setup runs before the avatar and the request below.
        super.initView();
        ImageView avatar = findViewById(R.id.gift_gallery_avatar);
        // CircleCrop draws the avatar as a circle, and the rounded-rectangle placeholder shows
        // while the image loads.
        Glide.with(this).load(getIntent().getStringExtra("avatar")).transform(new CircleCrop())
                .placeholder(R.drawable.shape_conrners_10_d8d8d8).into(avatar);
        loadGifts(getIntent().getStringExtra("uid"));
    }

    private void loadGifts(String uid) {
        HashMap<String, String> params = CommonUtils.getBaseParams();
        // A missing uid is sent as an empty touid rather than being left out.
        params.put("touid", uid == null ? "" : uid);
        HttpRestClient.postDefault(ApiUrls.getUrl("/user/gift_gallery"), new RequestParams(params),
                new FlexibleJsonResponseHandler(GiftGalleryResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Any result other than 1 is treated like an empty gallery, so the empty
                        // label appears rather than an error toast.
                        List<GalleryGift> gifts = response.getResult() == 1 ? ((GiftGalleryResponse) response).getData() : null;
                        // setGifts always receives a non-null list.
                        getAdapter().setGifts(gifts == null ? new ArrayList<>() : gifts);
                        TextView empty = findViewById(R.id.gift_gallery_empty);
                        empty.setVisibility(gifts == null || gifts.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // On a network failure only a toast is shown; the gifts and the empty
                        // label keep their current state.
                        CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }
}
