// Stand-in for the KSY media player (com.ksyun.media.player, native decoder, not served): the same
// calls played through android.media.MediaPlayer.
package com.ksyun.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/** Player core shared by the KSY views: one android.media.MediaPlayer plus the KSY settings. */
public class KSYMediaPlayer implements IMediaPlayer {

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_SOFTWARE, KSY_DECODE_MODE_HARDWARE, KSY_DECODE_MODE_AUTO
    }

    private MediaPlayer player = new MediaPlayer();
    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private KSYDecodeMode decodeMode = KSYDecodeMode.KSY_DECODE_MODE_AUTO;
    private int prepareTimeoutSeconds;
    private int readTimeoutSeconds;
    private float bufferTimeMax;
    private int bufferSizeMb;
    private boolean looping;
    private Surface surface;

    public KSYMediaPlayer() {
        wire();
    }

    private void wire() {
        player.setOnPreparedListener(mp -> {
            if (preparedListener != null) preparedListener.onPrepared(this);
        });
        player.setOnInfoListener((mp, what, extra) -> infoListener != null && infoListener.onInfo(this, what, extra));
        player.setOnErrorListener((mp, what, extra) -> errorListener != null && errorListener.onError(this, what, extra));
        if (surface != null) player.setSurface(surface);
        player.setLooping(looping);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) player.setSurface(surface);
    }

    public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }

    public void setOnInfoListener(OnInfoListener l) { infoListener = l; }

    public void setOnErrorListener(OnErrorListener l) { errorListener = l; }

    /**
     * Only stored here and read by nothing, so MediaPlayer picks its own decoder, unlike the KSY
     * player, which switches between software and hardware decoding by this mode.
     */
    public void setDecodeMode(KSYDecodeMode mode) { decodeMode = mode; }

    public KSYDecodeMode getDecodeMode() { return decodeMode; }

    /**
     * Both timeouts are kept but never applied, so a slow prepare or read waits as long as
     * MediaPlayer allows, unlike the KSY player, which gives up after these times.
     */
    public void setTimeout(int prepareTimeout, int readTimeout) {
        prepareTimeoutSeconds = prepareTimeout;
        readTimeoutSeconds = readTimeout;
    }

    /**
     * Stored only: the KSY player caps its buffered time by this value, but here MediaPlayer
     * buffers as it chooses.
     */
    public void setBufferTimeMax(float seconds) { bufferTimeMax = seconds; }

    /**
     * Stored only: the KSY player sizes its buffer by this value, but here MediaPlayer's buffer is
     * not affected.
     */
    public void setBufferSize(int sizeMb) { bufferSizeMb = sizeMb; }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setLooping(looping);
    }

    public void setVolume(float left, float right) {
        if (player != null) player.setVolume(left, right);
    }

    public void setScreenOnWhilePlaying(boolean on) {
        if (player != null) player.setScreenOnWhilePlaying(on);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (player == null) throw new IOException("player released");
        try {
            player.setDataSource(path);
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            throw new IOException("cannot open " + path, e);
        }
    }

    /** A source that failed to load reports through the error listener, as the KSY player does. */
    @Override
    public void prepareAsync() {
        if (player == null) return;
        try {
            player.prepareAsync();
        } catch (IllegalStateException | IllegalArgumentException e) {
            if (errorListener != null) errorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void start() {
        if (player == null) return;
        try {
            player.start();
        } catch (IllegalStateException e) {
            if (errorListener != null) errorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void stop() {
        if (player == null) return;
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
            // stopping a player that never started leaves it as it is
        }
    }

    @Override
    public void reset() {
        if (player == null) {
            player = new MediaPlayer();
            wire();
        } else {
            player.reset();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return player == null ? 0 : player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player == null ? 0 : player.getVideoHeight();
    }
}
