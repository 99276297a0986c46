/*
 * Shows either a GIF or a video chosen from the launching intent's extras and reports detail and
 * close events with the promotion ids. A GIF gets an ImageDetailLayout with a close button and a
 * preview sized from the intent. A video gets a VideoView configured from the intent, whose
 * playback state is saved on pause and restored on resume. Fullscreen changes write their state
 * back into the intent, which onCreate reads again.
 */
package com.valnezo.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valnezo.promotion.Promotion;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.util.ActivityHelper;
import com.valnezo.sdk.util.PromotionUtils;
import com.valnezo.sdk.display.DensityUtil;
import com.valnezo.sdk.view.layer.VideoLayer;
import com.valnezo.sdk.widget.detail.ImageDetailLayout;
import com.valnezo.sdk.widget.detail.VideoView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageDetail extends Activity {

    /**
     * Stays null when the intent carries neither a GIF URL nor a video URL. The layout is still
     * shown in that case, but no GIF is loaded.
     */
    private ContentType mContentType;

    private ImageDetailLayout mContentView;
    private VideoView mVideoView;
    String promotionGuid;
    String promotionRootId;
    /**
     * These three fields hold video state between onPause and onResume. For GIF content they stay
     * at 0 and false, so onResume never touches the missing VideoView.
     */
    private int mSavedVideoProgress;
    private boolean mSavedVideoPlaying;
    private boolean mSavedVideoFullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.apply(this);
        String gifUrl = getIntent().getStringExtra("gif_url");
        String gifId = getIntent().getStringExtra("gif_id");
        String videoUrl = getIntent().getStringExtra("video_url");
        promotionGuid = getIntent().getStringExtra("promotion_guid");
        promotionRootId = getIntent().getStringExtra("promotion_root_id");
        // A non-empty gif_url takes priority, so an intent carrying both URLs shows the GIF.
        if (!TextUtils.isEmpty(gifUrl)) {
            mContentType = ContentType.GIF;
            HashMap<String, Object> params = new HashMap<>(1);
            params.put("gif_id", gifId);
            SdkCore.trackEvent("gifDetail", params);
        } else if (!TextUtils.isEmpty(videoUrl)) {
            mContentType = ContentType.VIDEO;
            int videoWidth = getIntent().getIntExtra("video_width", -1);
            int videoHeight = getIntent().getIntExtra("video_height", -1);
            String videoTitle = getIntent().getStringExtra("video_title");
            boolean isEnteringFullscreen = getIntent().getBooleanExtra("is_entering_video_fullscreen", false);
            // These extras can be written by VideoFullscreenListener before an orientation change,
            // letting a recreated activity return to fullscreen at the saved position.
            int videoProgress = getIntent().getIntExtra("saved_video_progress", 0);
            mVideoView = new VideoView(this, new VideoPlaybackCallback(this));
            setContentView(mVideoView);
            setupVideo(mVideoView, videoUrl, videoTitle, videoWidth, videoHeight, videoProgress, isEnteringFullscreen, (Promotion) getIntent().getSerializableExtra("promotion_open"));
            // The video branch returns early, so mContentView is created only for GIF or unknown
            // content.
            return;
        }

        mContentView = new ImageDetailLayout(this, promotionGuid, promotionRootId);
        setContentView(mContentView);

        if (mContentType != ContentType.VIDEO) {
            View closeView = mContentView.header.closeView;
            closeView.setClickable(true);
            closeView.setOnClickListener(new SelectItemListener(this));
            if (mContentType == ContentType.GIF) {
                loadGifPreview(gifUrl);
            }
        }
    }

    private void setupVideo(final VideoView videoView, String videoUrl, String videoTitle, final int videoWidth, final int videoHeight, int videoProgress, final boolean isEnteringFullscreen, final Promotion promotionSelected) {
        videoView.setVideoInfo(videoTitle, videoWidth, videoHeight);
        if (isEnteringFullscreen) {
            videoView.enterFullscreen();
        }
        // The URL is set after fullscreen is entered, and it carries the saved progress so
        // playback resumes from that position.
        videoView.setVideoUrl(videoUrl, videoProgress);
        if (!PromotionUtils.isValid(promotionSelected)) {
            videoView.hideAd();
        }
        videoView.setFullscreenListener(new VideoFullscreenListener(this, videoView, videoWidth, videoHeight, isEnteringFullscreen, promotionSelected));
        videoView.requestLayout();
    }

    private void loadGifPreview(String gifUrl) {
        int minimumSizeInPixels = DensityUtil.dpToPx(this, 120.0f);
        // A missing size extra counts as 0, which gives the minimum. Example: gif_width 200 gives
        // 500 px, which is used if it exceeds the pixel size DensityUtil returns for 120 dp.
        int estimatedWidth = Math.max((int) (getIntent().getIntExtra("gif_width", 0) * 2.5f), minimumSizeInPixels);
        int estimatedHeight = Math.max((int) (getIntent().getIntExtra("gif_height", 0) * 2.5f), minimumSizeInPixels);
        mContentView.gifView.loadGif(gifUrl, estimatedWidth, estimatedHeight, null);
    }

    @Override
    protected void onPause() {
        if (mContentType == ContentType.VIDEO) {
            // When finishing, the video layer whose key is stored in the intent is looked up and
            // closed. A key of 0, a missing entry or a cleared weak reference all skip the close.
            if (isFinishing()) {
                long guid = getIntent().getLongExtra("video_layer_key", 0);
                if (guid != 0) {
                    WeakReference<VideoLayer> layerRef = VideoLayer.layers.get(guid);
                    if (layerRef != null) {
                        VideoLayer layer = layerRef.get();
                        if (layer != null) {
                            SdkCore.closeVideoLayer(layer);
                        }
                    }
                }
            } else {
                mSavedVideoProgress = mVideoView.getProgress();
                mSavedVideoPlaying = mVideoView.isPlaying();
                mSavedVideoFullscreen = mVideoView.isFullscreen();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restoring happens only if some progress was saved or playback was running, so a video
        // paused at position 0 while stopped is left as is.
        if (mSavedVideoProgress > 0 || mSavedVideoPlaying) {
            mVideoView.restore(mSavedVideoProgress, mSavedVideoPlaying, mSavedVideoFullscreen);
        }
    }

    public enum ContentType {
        GIF, VIDEO,
    }

    @Override
    public void finish() {
        if (mContentType == ContentType.VIDEO) {
            SdkCore.trackPromotionEvent(promotionGuid, "close", "video", null, promotionRootId);
        }
        super.finish();
    }
}
