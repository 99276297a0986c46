// Stand-in for the Agora RTC SDK (io.agora.rtc, native media engine, not on the JVM): an in-process
// engine without media. Joining or leaving a channel reaches the event handlers on the main
// thread; local and remote views are plain Android views.
package io.agora.rtc.mediaio;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.TextureView;

import io.agora.rtc.gl.EglBase;

/** A TextureView that takes remote frames; it keeps the size of the last frame it was given. */
public class AgoraTextureView extends TextureView implements IVideoSink {
    private EglBase.Context eglContext;
    private MediaIO.BufferType bufferType = MediaIO.BufferType.BYTE_ARRAY;
    private MediaIO.PixelFormat pixelFormat = MediaIO.PixelFormat.I420;
    private boolean started;
    private int frameWidth;
    private int frameHeight;
    private long frames;

    public AgoraTextureView(Context context) {
        super(context);
    }

    public AgoraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext) {
        this.eglContext = sharedContext;
    }

    public void setBufferType(MediaIO.BufferType type) {
        this.bufferType = type;
    }

    public void setPixelFormat(MediaIO.PixelFormat format) {
        this.pixelFormat = format;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public long getFrameCount() {
        return frames;
    }

    @Override
    public boolean onInitialize() {
        return eglContext != null;
    }

    @Override
    public boolean onStart() {
        started = true;
        return true;
    }

    @Override
    public void onStop() {
        started = false;
    }

    @Override
    public void onDispose() {
        started = false;
        eglContext = null;
    }

    @Override
    public int getBufferType() {
        return bufferType.intValue();
    }

    @Override
    public int getPixelFormat() {
        return pixelFormat.intValue();
    }

    @Override
    public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
        if (!started) return;
        frameWidth = width;
        frameHeight = height;
        frames++;
    }

    @Override
    public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {
        consumeByteArrayFrame(null, format, width, height, rotation, timestamp);
    }

    /** The shown frame, scaled: without media it is blank. */
    @Override
    public Bitmap getBitmap(int width, int height) {
        return width > 0 && height > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
    }
}
