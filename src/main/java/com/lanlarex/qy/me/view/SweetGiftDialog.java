/*
 * Shows a non-cancelable prompt that offers to send one fixed gift to a target user, with a link
 * to a help web page and a close button. The constructor builds the views, finds the gift's image
 * in the shared gift cache and sets the title from tipType. Tapping the confirm button shows a
 * loading dialog and posts a send-gift request. The response callback then reports success through
 * SendGiftListener, opens the pay dialog or shows a toast, and closes both dialogs. The hosting
 * activity is reached only through the WeakReference, which supplies the context, the loading
 * dialog's owner and the web-page launch.
 */
package com.lanlarex.qy.me.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.lanlarex.qy.base.view.dialog.LoadingDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.qy.vicq.R;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.h5.activity.H5WebViewActivity;
import dd.AppContext;
import imageloader.GlideConfig;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SweetGiftDialog extends Dialog implements View.OnClickListener {

    private ImageView giftImage;
    private TextView titleText;
    private TextView confirmButton;
    private TextView toSweetPageText;
    private ImageView closeButton;
    /**
     * Only 1 and 2 pick a title; any other value leaves whatever title the layout declares.
     */
    private int tipType;
    /**
     * Raw reference whose referent is cast to Context or Activity at each use, so the activity
     * must still be alive when the dialog is built, when a button is tapped and when a request
     * callback runs.
     */
    private WeakReference activityRef;
    /**
     * Set only when the cached gift list contains the matching id; otherwise it stays null and no
     * image is loaded, although sendGift still posts the same id.
     */
    private IMGiftBean.IMGift gift;
    private String targetUid;
    /**
     * Created lazily on the first send and reused for later taps.
     */
    private LoadingDialog loadingDialog;
    private SendGiftListener listener;

    public SweetGiftDialog(WeakReference activityRef, String targetUid, int tipType, SendGiftListener listener) {
        // The context is taken from the reference once here, so the dialog belongs to whichever
        // activity the reference held at construction.
        super((Context) activityRef.get(), R.style.msDialogTheme);
        this.tipType = tipType;
        this.activityRef = activityRef;
        this.targetUid = targetUid;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        Window window = getWindow();
        // With no window nothing below runs: the views stay null, no listeners are attached and
        // the dialog stays cancelable.
        if (window != null) {
            window.setContentView(R.layout.dialog_sweet_tips);
            WindowManager.LayoutParams lp = window.getAttributes();
            // WRAP_CONTENT in both directions sizes the dialog to its layout instead of to the
            // theme's default width.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            giftImage = findViewById(R.id.left_giftimg);
            titleText = findViewById(R.id.top_title);
            confirmButton = findViewById(R.id.btn_text);
            toSweetPageText = findViewById(R.id.to_sweet_page);
            closeButton = findViewById(R.id.dialog_close_btn);
            confirmButton.setOnClickListener(this);
            toSweetPageText.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            // Look up the gift sent by this dialog in the cached gift list
            if (GiftCache.getInstance().getGiftList() != null) {
                for (int i = 0; i < GiftCache.getInstance().getGiftList().size(); i++) {
                    // Linear scan where the first match wins; the id is the same literal that
                    // sendGift posts, so the image shown matches the gift sent.
                    if ("50014".equals(GiftCache.getInstance().getGiftList().get(i).getGiftid())) {
                        this.gift = GiftCache.getInstance().getGiftList().get(i);
                        break;
                    }
                }
            }
            if (this.gift != null) {
                // Loading through the application context keeps the image request independent of
                // the activity held in the weak reference.
                Glide.with(AppContext.getContext()).load(this.gift.getGiftUrl())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .apply(GlideConfig.defaultOptions()).into(giftImage);
            }
            if (this.tipType == 1) {
                titleText.setText("成为Ta的密友即可查看");
            } else if (this.tipType == 2) {
                titleText.setText("成为Ta的密友，才可发送数字或图片");
            }
            // Back presses and outside taps are ignored, so the dialog closes only through the
            // close button or when a send request finishes.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_text:
                sendGift();
                break;
            case R.id.to_sweet_page:
                // The help page opens on top while this dialog stays showing.
                Intent jumpIntent = new Intent((Context) activityRef.get(), H5WebViewActivity.class);
                jumpIntent.putExtra("hall_master_data", ApiUrls.getUrl("/h5/help/level_intimacy"));
                ((Activity) activityRef.get()).startActivity(jumpIntent);
                break;
            case R.id.dialog_close_btn:
                dismiss();
                break;
        }
    }

    private void sendGift() {
        // Reuses the loading dialog across taps; it is non-cancelable so the user waits for the
        // response.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog((Context) activityRef.get());
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        // Starts from the map returned by CommonUtils.newParams and adds the target uid, the gift
        // id and a count of one.
        Map<String, String> params = CommonUtils.newParams();
        params.put("touid", this.targetUid);
        params.put("giftId", "50014");
        params.put("giftNum", "1");

        HttpRestClient.postDefault(ApiUrls.getUrl("/social/gift/send"), new RequestParams(params), new FlexibleJsonResponseHandler(IMSendGiftNewResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // On a network failure both dialogs close before the toast, and the toast text is
                // read from the activity, so the activity must still be reachable.
                SweetGiftDialog.this.dismiss();
                loadingDialog.dismiss();
                CommonUtils.showToast(((Activity) activityRef.get()).getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Result 1 notifies the listener, -5 opens the pay dialog and any other value
                // shows the server message; in every case both dialogs then close.
                if (response.getResult() == 1) {
                    if (listener != null) {
                        listener.onGiftSent();
                    }
                } else if (response.getResult() == -5) {
                    AppRouter.openPayDialog();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
                loadingDialog.dismiss();
                SweetGiftDialog.this.dismiss();
            }
        });
    }

    public interface SendGiftListener {
        void onGiftSent();
    }
}
