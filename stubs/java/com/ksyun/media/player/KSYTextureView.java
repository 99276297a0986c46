// Stand-in for the KSY media player (com.ksyun.media.player, native decoder, not served): the same
// calls played through android.media.MediaPlayer.
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/** A TextureView that plays a stream through KSYMediaPlayer. */
public class KSYTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    public static final int VIDEO_SCALING_MODE_NOSCALE_TO_FIT = 0;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

    private final KSYMediaPlayer player = new KSYMediaPlayer();
    private int scalingMode = VIDEO_SCALING_MODE_SCALE_TO_FIT;

    public KSYTextureView(Context context) {
        this(context, null);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSYTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        player.setSurface(new Surface(texture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        player.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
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

    public void setTimeout(int prepareTimeout, int readTimeout) { player.setTimeout(prepareTimeout, readTimeout); }

    public void setBufferTimeMax(float seconds) { player.setBufferTimeMax(seconds); }

    public void setBufferSize(int sizeMb) { player.setBufferSize(sizeMb); }

    public void setScreenOnWhilePlaying(boolean on) { setKeepScreenOn(on); }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) { player.setOnPreparedListener(l); }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) { player.setOnInfoListener(l); }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) { player.setOnErrorListener(l); }

    public int getVideoWidth() { return player.getVideoWidth(); }

    public int getVideoHeight() { return player.getVideoHeight(); }

    /**
     * Only remembered and returned by getVideoScalingMode; the picture is not fitted or cropped by
     * it, unlike the KSY view, which scales the video by this mode.
     */
    public void setVideoScalingMode(int mode) { scalingMode = mode; }

    public int getVideoScalingMode() { return scalingMode; }

    /** Scales the picture by ratio around the point (x, y) of the view. */
    public void setVideoScaleRatio(float ratio, float x, float y) {
        Matrix m = new Matrix();
        m.setScale(ratio, ratio, x, y);
        setTransform(m);
        invalidate();
    }
}
