/*
 * Implements Agora's IPreprocessor so each captured camera frame can pass through a beauty
 * renderer before it is sent on. startPreprocessor creates and starts the renderer.
 * onPreProcessFrame copies the frame's OES texture into a 2D frame buffer, renders that through
 * the renderer and points the frame at the result. stopPreprocessor stops the renderer, and
 * releasePreprocessor frees the frame buffer and the renderer. The renderer and frame buffer are
 * only touched under mBeautyLock, so lifecycle calls from another thread cannot free them in the
 * middle of a frame.
 */
package com.lanlarex.qy.agora.framework;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import io.agora.capture.video.camera.VideoCaptureFrame;
import io.agora.framework.modules.channels.VideoChannel;
import io.agora.framework.modules.processors.IPreprocessor;

import live.vicq.beauty.BeautyManager;
import live.vicq.beauty.IBeautyRenderer;

import ta.FrameBufferObject;
import ta.OesRectShape;

/**
 * Preprocessor to use beauty plug
 */
public class PreprocessorMMBeauty implements IPreprocessor {
    private static final String TAG = PreprocessorMMBeauty.class.getSimpleName();
    private Context mContext;
    /**
     * Set true by the constructor. When false, frames pass through untouched while the renderer
     * and frame buffer stay alive.
     */
    private boolean mEnabled;
    private IBeautyRenderer mBeautyRenderer;
    private boolean mIsFrontCamera = true;
    private final Object mBeautyLock = new Object();
    private int mTmpIndex = 0;
    /**
     * Created on the first processed frame and rebuilt when the frame size changes. It is released
     * and nulled only by releasePreprocessor.
     */
    private FrameBufferObject mFbo = null;
    /**
     * Built lazily on the first valid frame buffer and reused for every later frame. It samples
     * the camera's external OES texture.
     */
    private OesRectShape mRectShape = null;

    public PreprocessorMMBeauty(Context context) {
        mContext = context;
        mEnabled = true;
    }

    @Override
    public void enablePreProcess(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public void initPreprocessor() {
        Log.e(TAG, "initPreprocessor: ");
    }

    @Override
    public void releasePreprocessor(VideoChannel.ChannelContext channelContext) {
        Log.d(TAG, "xdf releasePreprocessor: ");
        // Frees the frame buffer, then the renderer, and nulls both. A late frame is then returned
        // unchanged, and the next start creates a fresh renderer.
        synchronized (mBeautyLock) {
            if (mFbo != null) {
                mFbo.release();
                mFbo = null;
            }
            if (mBeautyRenderer != null) {
                mBeautyRenderer.release();
                mBeautyRenderer = null;
            }
        }
    }

    @Override
    public void startPreprocessor() {
        Log.d(TAG, "xdf startPreprocessor: "+ Thread.currentThread());
        synchronized (mBeautyLock) {
            // Reuses the renderer across stop and start; a new one is made only when none exists.
            if (mBeautyRenderer == null) {
                mBeautyRenderer = BeautyManager.getInstance().createRenderer();
            }
            mBeautyRenderer.start();
        }
    }

    @Override
    public void stopPreprocessor() {
        Log.d(TAG, "xdf stopPreprocessor: "+ Thread.currentThread());
        synchronized (mBeautyLock) {
            if (mBeautyRenderer != null) {
                mBeautyRenderer.stop();
            }
        }
    }

    @Override
    public void setCheekValue(float value) {

    }

    @Override
    public void setWhitenValue(float value) {

    }

    @Override
    public void setEyeValue(float value) {

    }

    @Override
    public void setBlurValue(float value) {

    }

    @Override
    public VideoCaptureFrame onPreProcessFrame(VideoCaptureFrame outFrame, VideoChannel.ChannelContext context) {
        synchronized (mBeautyLock) {
            if (mBeautyRenderer == null) {
                return outFrame;
            }
            if (!mEnabled) {
                return outFrame;
            }
            Log.d(TAG, "xdf preprocess format "+ outFrame.format);
            int suitableFormatHeight = outFrame.format.getHeight();
            int suitableFormatWidth = outFrame.format.getWidth();

            // Recreate the frame buffer whenever the frame size changes
            if (mFbo == null) {
                mFbo = new FrameBufferObject(suitableFormatHeight, suitableFormatWidth);
            } else if (suitableFormatHeight != mFbo.getHeight() || suitableFormatWidth != mFbo.getWidth()) {
                mFbo.release();
                mFbo = new FrameBufferObject(suitableFormatHeight, suitableFormatWidth);
            }

            // If the buffer could not be set up, the frame goes out unchanged.
            if (mFbo.isValid()) {
                // Binding makes this buffer the draw target, so the rect draw below writes into
                // its 2D texture instead of the screen.
                mFbo.bind();

                // Draw the OES camera texture into the 2D frame buffer texture
                if (mRectShape == null) {
                    mRectShape = new OesRectShape(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                }
                mRectShape.draw(outFrame.textureId, outFrame.textureTransform);

                // The renderer receives the frame buffer's 2D texture, not the OES one, because
                // the draw above converted it.
                int processedTextureId = mBeautyRenderer.render(mFbo.getTextureId(),
                        GLES20.GL_TEXTURE_2D,
                        suitableFormatHeight, suitableFormatWidth,
                        suitableFormatHeight, suitableFormatWidth,
                        0,
                        null);
                // When a new texture comes back, the frame is rewritten to a 2D format with an
                // identity transform. The camera transform was already applied while drawing into
                // the frame buffer, and keeping it would apply it twice.
                if (processedTextureId != outFrame.textureId) {
                    outFrame.format.setTexFormat(GLES20.GL_TEXTURE_2D);
                    Matrix.setIdentityM(outFrame.textureTransform, 0);
                    outFrame.textureId = processedTextureId;
                }
            }
        }
        return outFrame;
    }

    /**
     * The flag is stored, but only an existing renderer is told of the switch; a renderer created
     * later by start is not.
     */
    public void setFrontCamera(boolean front) {
        mIsFrontCamera = front;
        synchronized (mBeautyLock){
            if (mBeautyRenderer != null) {
                mBeautyRenderer.changeCamera(front);
            }
        }
    }
}
