/*
 * Forwards each playback event of the promotion video to SdkCore.trackPromotionEvent under the
 * detail screen's promotion guid and root id, with action play, complete or play_fail and type
 * video.
 */
package com.valnezo.sdk.activity;

import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.widget.detail.VideoView;

/** Reports the promotion video's playback to the event log. */
final class VideoPlaybackCallback implements VideoView.PlaybackCallback {
    private final ImageDetail detail;

    VideoPlaybackCallback(ImageDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onStarted() {
        SdkCore.trackPromotionEvent(detail.promotionGuid, "play", "video", null, detail.promotionRootId);
    }

    @Override
    public void onCompleted() {
        SdkCore.trackPromotionEvent(detail.promotionGuid, "complete", "video", null, detail.promotionRootId);
    }

    @Override
    public void onError(int what) {
        // The player's error code is passed as the extra field, converted to text.
        SdkCore.trackPromotionEvent(detail.promotionGuid, "play_fail", "video", String.valueOf(what), detail.promotionRootId);
    }
}
