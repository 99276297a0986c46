/*
 * Wraps a platform VideoView in a black frame with a top bar (title and Close) and a bottom bar (a
 * Details ad button and a full-screen toggle). Button clicks only report to the
 * FullscreenListener; the fullscreen flag and the player's layout change only when the owner calls
 * enterFullscreen or exitFullscreen. Player events go to the PlaybackCallback given to the
 * constructor. setVideoInfo supplies the size that exitFullscreen uses for the player's height.
 * getProgress, isPlaying and restore let the owner carry the position and state over to another
 * instance.
 */
package com.valnezo.sdk.widget.detail;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.display.DensityUtil;

/** A promotion video with a title, close, full-screen and ad buttons. */
public class VideoView extends FrameLayout {
    public interface FullscreenListener {
        void onAdClick();

        void onClose();

        void onEnterFullscreen(int position);

        void onExitFullscreen(int position);
    }

    public interface PlaybackCallback {
        void onStarted();

        void onCompleted();

        void onError(int what);
    }

    private final android.widget.VideoView player;
    private final TextView titleView;
    private final Button adButton;
    private final Button fullscreenButton;
    private final PlaybackCallback playback;
    private FullscreenListener fullscreenListener;
    private boolean fullscreen = false;
    /**
     * These stay -1 until setVideoInfo is called. Any value of zero or less makes exitFullscreen
     * fall back to WRAP_CONTENT.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;

    public VideoView(Context context, PlaybackCallback playback) {
        super(context);
        this.playback = playback;
        setBackgroundColor(Color.BLACK);
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> {
            if (fullscreenListener != null) {
                fullscreenListener.onClose();
            }
        });
        bar.addView(close);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 48f), Gravity.TOP));
        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.END);
        adButton = new Button(context);
        adButton.setText("Details");
        adButton.setOnClickListener(v -> {
            if (fullscreenListener != null) {
                fullscreenListener.onAdClick();
            }
        });
        bottom.addView(adButton);
        fullscreenButton = new Button(context);
        fullscreenButton.setText("Full screen");
        fullscreenButton.setOnClickListener(v -> {
            if (fullscreenListener != null) {
                // Reports the current position so the receiver can resume at the same spot. The
                // button does not switch the mode by itself.
                if (fullscreen) {
                    fullscreenListener.onExitFullscreen(getProgress());
                } else {
                    fullscreenListener.onEnterFullscreen(getProgress());
                }
            }
        });
        bottom.addView(fullscreenButton);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        player.setOnPreparedListener(mp -> playback.onStarted());
        player.setOnCompletionListener(mp -> playback.onCompleted());
        // Returning true marks the error as handled, so the platform view neither shows its own
        // error dialog nor calls the completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            playback.onError(what);
            return true;
        });
    }

    public void setVideoInfo(String title, int width, int height) {
        titleView.setText(title);
        videoWidth = width;
        videoHeight = height;
    }

    public void setVideoUrl(String url, int progress) {
        player.setVideoURI(Uri.parse(url));
        // A progress of 0 or less plays from the beginning. The seek is set before start so that
        // playback opens at that position.
        if (progress > 0) {
            player.seekTo(progress);
        }
        player.start();
    }

    public void setFullscreenListener(FullscreenListener listener) {
        fullscreenListener = listener;
    }

    public void hideAd() {
        adButton.setVisibility(GONE);
    }

    public void enterFullscreen() {
        fullscreen = true;
        fullscreenButton.setText("Exit full screen");
        player.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void exitFullscreen() {
        fullscreen = false;
        fullscreenButton.setText("Full screen");
        // Keeps the video's aspect ratio at the view's current width. For a 1080 px wide view and
        // a 1920x1080 video, 1080*1080/1920 = 607.5, which rounds to 608 px. If the video size is
        // unknown or the view is not laid out yet (width 0), WRAP_CONTENT is used.
        int height = videoWidth > 0 && videoHeight > 0 && getWidth() > 0
                ? Math.round(1f * getWidth() * videoHeight / videoWidth) : LayoutParams.WRAP_CONTENT;
        player.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.CENTER));
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getProgress() {
        return player.getCurrentPosition();
    }

    public void restore(int progress, boolean playing, boolean fullscreen) {
        // Only a true fullscreen changes the mode; false leaves the view in whatever mode it is
        // already in.
        if (fullscreen) {
            enterFullscreen();
        }
        player.seekTo(progress);
        if (playing) {
            player.start();
        }
    }

    public void release() {
        player.stopPlayback();
    }
}
