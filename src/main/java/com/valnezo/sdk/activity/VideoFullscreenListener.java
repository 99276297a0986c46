/*
 * Handles the video view's fullscreen, close and ad-click callbacks for ImageDetail. Landscape
 * videos go fullscreen by rotating the activity and recording the state in its intent, and other
 * videos switch inside the view. Each toggle reports a "video_click_fullscreen" action with the
 * activity's promotion ids.
 */
package com.valnezo.sdk.activity;

import android.content.pm.ActivityInfo;

import com.valnezo.promotion.Promotion;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.util.PromotionUtils;
import com.valnezo.sdk.widget.detail.VideoView;

class VideoFullscreenListener implements VideoView.FullscreenListener {

    final ImageDetail detail;
    final VideoView videoView;
    final int videoWidth;
    final int videoHeight;
    /**
     * Holds the flag read from the intent when the activity was created, so it tells whether this
     * instance was opened in rotated fullscreen.
     */
    final boolean enteringFullscreen;
    final Promotion promotion;

    @Override
    public void onClose() {
        videoView.release();
        detail.finish();
    }

    @Override
    public void onExitFullscreen(int position) {
        // A rotated fullscreen is left by requesting portrait orientation and clearing the intent
        // flag, so the activity is not set up in fullscreen again. Any other fullscreen is simply
        // left inside the view.
        if (enteringFullscreen) {
            detail.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            detail.getIntent().putExtra("is_entering_video_fullscreen", false);
            detail.getIntent().putExtra("saved_video_progress", position);
        } else {
            videoView.exitFullscreen();
        }
        SdkCore.trackPromotionEvent(detail.promotionGuid, "uaction", "video_click_fullscreen", null, detail.promotionRootId);
    }

    @Override
    public void onEnterFullscreen(int position) {
        // Example: a 1280x720 video has width greater than height, so it requests landscape and
        // saves the position in the intent. A 720x1280 or square video enters fullscreen in place.
        if (videoWidth > videoHeight) {
            detail.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            detail.getIntent().putExtra("is_entering_video_fullscreen", true);
            detail.getIntent().putExtra("saved_video_progress", position);
        } else {
            videoView.enterFullscreen();
        }
        SdkCore.trackPromotionEvent(detail.promotionGuid, "uaction", "video_click_fullscreen", null, detail.promotionRootId);
    }

    @Override
    public void onAdClick() {
        if (promotion != null) {
            // The guid returned by trackClick replaces the activity's, so later events such as the
            // close in finish use it.
            detail.promotionGuid = PromotionUtils.trackClick(detail, promotion, detail.promotionGuid, "video_adclick", null, detail.promotionRootId);
        }
    }

    VideoFullscreenListener(ImageDetail detail, VideoView videoView, int videoWidth, int videoHeight, boolean enteringFullscreen, Promotion promotion) {
        this.detail = detail;
        this.videoView = videoView;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.enteringFullscreen = enteringFullscreen;
        this.promotion = promotion;
    }
}
