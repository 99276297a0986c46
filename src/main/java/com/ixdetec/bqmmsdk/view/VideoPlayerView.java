/*
 * Plays a sticker video in a black frame with a bar of Close, Details and Full screen buttons
 * along the bottom. The buttons only report to the Listener, passing the playback position in
 * milliseconds. The owner decides what follows: it calls enterFullscreen or exitFullscreen to
 * switch the layout and release to stop playback. The full-screen flag changes only through those
 * two methods, never from the button itself.
 */
package com.ixdetec.bqmmsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

/** A sticker's video with close, full-screen and ad buttons. */
public class VideoPlayerView extends FrameLayout {
    public interface Listener {
        void onAdButtonClick();

        void onClose(int progress);

        void onEnterFullscreen(int progress);

        void onExitFullscreen(int progress);
    }

    private final VideoView video;
    private final Button fullscreenButton;
    private Listener listener;
    /**
     * Decides whether the full-screen button reports onEnterFullscreen or onExitFullscreen.
     */
    private boolean fullscreen;

    public VideoPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout buttons = new LinearLayout(context);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose(video.getCurrentPosition());
            }
        });
        buttons.addView(close);
        Button ad = new Button(context);
        ad.setText("Details");
        ad.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdButtonClick();
            }
        });
        buttons.addView(ad);
        fullscreenButton = new Button(context);
        fullscreenButton.setText("Full screen");
        // Clicks made before setListener are dropped.
        fullscreenButton.setOnClickListener(v -> {
            if (listener != null) {
                if (fullscreen) {
                    listener.onExitFullscreen(video.getCurrentPosition());
                } else {
                    listener.onEnterFullscreen(video.getCurrentPosition());
                }
            }
        });
        buttons.addView(fullscreenButton);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void play(String url, int progress) {
        video.setVideoURI(Uri.parse(url));
        // Only a positive position seeks, so 0 starts from the beginning.
        if (progress > 0) {
            video.seekTo(progress);
        }
        video.start();
    }

    public void enterFullscreen() {
        fullscreen = true;
        fullscreenButton.setText("Exit full screen");
        // In full screen the video fills the frame's height too; the button bar stays on top
        // because it was added after the video.
        video.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void exitFullscreen() {
        fullscreen = false;
        fullscreenButton.setText("Full screen");
        video.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Stops playback; nothing else in this view stops it.
     */
    public void release() {
        video.stopPlayback();
    }
}
