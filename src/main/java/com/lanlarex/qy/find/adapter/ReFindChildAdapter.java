/*
 * Binds each recommended user into one card layout. The card shows avatar, nickname, age with a
 * sex background, VIP label, verification, level, star-host badge, online text, signature and
 * location, plus a live indicator when the user is in a room. Taps on the iv_type view are
 * registered as child clicks and go to whatever item-child click listener the host sets. Each
 * optional field sets visibility both ways, so a reused holder does not keep the previous row's
 * state.
 */
package com.lanlarex.qy.find.adapter;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;
import app.util.OnlineIndicator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.RecommendUser;

import io.agora.vlive.ui.components.VoiceIndicateGifView;

public class ReFindChildAdapter extends BaseQuickAdapter<RecommendUser, BaseViewHolder> {
    public ReFindChildAdapter() {
        super(R.layout.item_wallt_item);
        addChildClickViewIds(R.id.iv_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendUser item) {
        ImageView draweeView = helper.getView(R.id.draweeView_Pic);
        TextView mIvType = helper.getView(R.id.user_name);
        TextView mVip = helper.getView(R.id.tvVip);
        ImageView ivstarHost =helper.getView(R.id.ivStarHost);
        // A non-empty VIP type is shown with its first character in italics, and the empty check
        // ensures that character exists. SPAN_EXCLUSIVE_INCLUSIVE means text inserted right after
        // that character would also be italic.
        if (!TextUtils.isEmpty(item.getVip_type())) {
            mVip.setVisibility(View.VISIBLE);
            mVip.setText(item.getVip_type());
            SpannableString strBuilder = new SpannableString(mVip.getText().toString());
            StyleSpan span = new StyleSpan(Typeface.ITALIC);
            strBuilder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mVip.setText(strBuilder);
        } else {
            mVip.setVisibility(View.GONE);
        }
        TextView tv_age = helper.getView(R.id.tv_age);
        TextView tvauth = helper.getView(R.id.tv_auth);
        TextView tv_level = helper.getView(R.id.tv_level);
        TextView tv_location = helper.getView(R.id.tv_location);
        TextView tv_signature = helper.getView(R.id.tv_signature);
        // Having any room counts as live here. The live indicator and the join-party label both
        // show, and the voice gif starts.
        boolean isPrivacy = item.getRoom() != null;
        helper.setGone(R.id.live_indicator, !isPrivacy);
        helper.setGone(R.id.tv_join_party, !isPrivacy);
        if (isPrivacy) {
            VoiceIndicateGifView indicateGifView = helper.getView(R.id.voice_indicator);
            indicateGifView.start();
        }
        Log.d("xdf","xdf has room: "+item.getNickname()+"xdf has room: "+isPrivacy);
        OnlineIndicator.showOnlineText(helper.getView(R.id.vOnline), item.getOnline());
        mIvType.setText(item.getNickname());
        ivstarHost.setVisibility(item.isStarHostUser()?View.VISIBLE:View.GONE);
        tv_age.setText(item.getAge());
        ImageLoader.loadImage(draweeView, item.getAppface_webp());
        if (item.getIsVerfy() == 1) {
            tvauth.setVisibility(View.VISIBLE);
        } else {
            tvauth.setVisibility(View.GONE);
        }
        // Level 0 hides the level label. Any other value, negative ones included, is shown as its
        // number.
        if (item.getLevel() != 0) {
            tv_level.setVisibility(View.VISIBLE);
            tv_level.setText(item.getLevel()+"");
        } else {
            tv_level.setVisibility(View.GONE);
        }
        // Sex 1 gives the boy background; every other value gives the girl background.
        if (item.getSex() == 1) {
            tv_age.setBackgroundResource(R.drawable.user_sex_boy);
        } else {
            tv_age.setBackgroundResource(R.drawable.user_sex_girl);
        }
        // A null or empty intro or location hides its label instead of showing empty text.
        if (TextUtils.isEmpty(item.getIntro())) {
            tv_signature.setVisibility(View.GONE);
        } else {
            tv_signature.setVisibility(View.VISIBLE);
            tv_signature.setText(item.getIntro());
        }
        if (TextUtils.isEmpty(item.getLocation())) {
            tv_location.setVisibility(View.GONE);
        } else {
            tv_location.setVisibility(View.VISIBLE);
            tv_location.setText(item.getLocation());
        }
    }
}
