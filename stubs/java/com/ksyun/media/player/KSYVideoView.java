// Stand-in for the KSY media player (com.ksyun.media.player, native decoder, not served): the same
// calls played through android.media.MediaPlayer.
package com.ksyun.media.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** A SurfaceView that plays a stream through KSYMediaPlayer. */
public class KSYVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private final KSYMediaPlayer player = new KSYMediaPlayer();
    private int scalingMode = KSYTextureView.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    public KSYVideoView(Context context) {
        this(context, null);
    }

    public KSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setSurface(null);
    }

    public void setDataSource(String path) throws IOException { player.setDataSource(path); }

    public void prepareAsync() { player.prepareAsync(); }

    public void start() { player.start(); }

    public void stop() { player.stop(); }

    public void reset() { player.reset(); }

    public void release() { player.release(); }

    public boolean isPlaying() { return player.isPlaying(); }

    public void setLooping(boolean looping) { player.setLooping(looping); }

    public void setVolume(float left, float right) { player.setVolume(left, right); }

    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) { player.setDecodeMode(mode); }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) { player.setOnPreparedListener(l); }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) { player.setOnInfoListener(l); }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) { player.setOnErrorListener(l); }

    public int getVideoWidth() { return player.getVideoWidth(); }

    public int getVideoHeight() { return player.getVideoHeight(); }

    /**
     * Only remembered; the SurfaceView does not fit or crop the picture by it, unlike the KSY
     * view, which scales the video by this mode.
     */
    public void setVideoScalingMode(int mode) { scalingMode = mode; }

    public int getVideoScalingMode() { return scalingMode; }
}
