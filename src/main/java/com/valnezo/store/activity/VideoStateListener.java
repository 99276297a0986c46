/*
 * Reacts to the emoji detail page's video player. The ad button opens the detail URL in a web
 * view, and the fullscreen buttons either rotate the whole activity or let the player switch in
 * place. Close releases the player and finishes the activity. Ad clicks and both fullscreen
 * changes are reported as events tagged with the page's session id, emoji code and video URL.
 */
package com.valnezo.store.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.store.EventReporter;
import com.ixdetec.bqmmsdk.view.VideoPlayerView;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

/*package*/ class VideoStateListener implements VideoPlayerView.Listener {
    final DTStoreEmojiDetailActivity detailActivity;
    final int videoWidth;
    final int screenWidth;
    final String url;
    /**
     * Set from the constructor's status argument. This flag, not the video size, decides how
     * onExitFullscreen leaves fullscreen.
     */
    final boolean wasFullscreen;
    final VideoPlayerView player;
    final String videoDetailUrl;

    @Override
    public void onAdButtonClick() {
        // With an empty or null detail URL the click does nothing, and no event is sent.
        if (!TextUtils.isEmpty(videoDetailUrl)) {
            Intent intent = new Intent(detailActivity, DTWebViewActivity.class);
            intent.putExtra("url", videoDetailUrl);
            detailActivity.startActivity(intent);
            BQMMEventParam params = new BQMMEventParam();
            params.setSessionId(detailActivity.sessionId);
            params.setEmojiCode(detailActivity.emojiCode);
            params.setUrl(url);
            params.setVideoDetailUrl(videoDetailUrl);
            EventReporter.trackEvent("videoAdButtonClicked", params);
        }
    }

    /*package*/ VideoStateListener(DTStoreEmojiDetailActivity detailActivity, VideoPlayerView player,
                                   int videoWidth, int screenWidth,
                                   String videoUrl, boolean status, String detailUrl) {
        this.detailActivity = detailActivity;
        this.player = player;
        this.videoWidth = videoWidth;
        this.screenWidth = screenWidth;
        this.url = videoUrl;
        this.wasFullscreen = status;
        this.videoDetailUrl = detailUrl;
    }

    @Override
    public void onEnterFullscreen(int progress) {
        // A video wider than the screen rotates the activity to landscape, for example 1280
        // against 720. A 640-wide video plays fullscreen inside the player without rotating.
        if (videoWidth > screenWidth) {
            detailActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The flag and the current progress are written as extras on the activity's own
            // intent, instead of switching the player here.
            detailActivity.getIntent().putExtra("is_entering_video_fullscreen", true);
            detailActivity.getIntent().putExtra("saved_video_progress", progress);
        } else {
            player.enterFullscreen();
        }

        // push video fullscreen event;
        BQMMEventParam params = new BQMMEventParam();
        params.setSessionId(detailActivity.sessionId);
        params.setEmojiCode(detailActivity.emojiCode);
        params.setUrl(url);
        // Entering and exiting fullscreen share the event name videoFullScreenTrigger, so only
        // this 1 or the 0 on exit tells them apart.
        params.setFullscreen(1);
        EventReporter.trackEvent("videoFullScreenTrigger", params);
    }

    @Override
    public void onExitFullscreen(int progress) {

        if (wasFullscreen) {
            detailActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            detailActivity.getIntent().putExtra("is_entering_video_fullscreen", false);
            detailActivity.getIntent().putExtra("saved_video_progress", progress);
        } else {
            player.exitFullscreen();
        }

        // push video exit fullscreen event;
        BQMMEventParam params = new BQMMEventParam();
        params.setSessionId(detailActivity.sessionId);
        params.setEmojiCode(detailActivity.emojiCode);
        params.setUrl(url);
        params.setFullscreen(0);
        EventReporter.trackEvent("videoFullScreenTrigger", params);
    }

    @Override
    public void onClose(int progress) {
        player.release();
        detailActivity.finish();
    }
}
