/*
 * Runs the camera for calls and previews. The constructor starts the beauty preprocessor and
 * attaches it to the camera channel. startCapture and stopCapture flip the capturing flag and open
 * or close the camera. openCamera sets a 640x480 preview, pushes each preview buffer to the
 * channel, and binds the TextureView if it is ready. The preview surface may appear before or
 * after the camera opens, so both orders attach it. State-changing public methods are synchronized
 * on the instance.
 */
package io.agora.capture.video.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;

import com.lanlarex.qy.agora.framework.PreprocessorMMBeauty;

import io.agora.framework.modules.channels.VideoChannel;
import io.agora.framework.modules.processors.IPreprocessor;

import java.io.IOException;

/**
 * Drives the device camera for calls and live previews: the preview goes to the local TextureView,
 * each preview frame is pushed into the camera channel of VideoModule (through the beauty
 * preprocessor when enabled).
 */
@SuppressWarnings("deprecation")
public class CameraManager implements TextureView.SurfaceTextureListener {
    private static final String TAG = "CameraManager";
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final int FRAME_RATE = 15;

    private final Context context;
    private final VideoChannel channel;
    private final IPreprocessor preprocessor;
    private Camera camera;
    /**
     * Front camera by default; switchCamera flips it.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private TextureView localPreview;
    /**
     * Makes repeated start or stop calls no-ops. It stays true even when the camera failed to
     * open.
     */
    private boolean capturing;

    public CameraManager(Context context) {
        // Falls back to the given context when there is no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preprocessor = new PreprocessorMMBeauty(this.context);
        this.preprocessor.initPreprocessor();
        this.channel = VideoModule.instance().getVideoChannel(VideoModule.CHANNEL_ID_CAMERA);
        this.channel.setPreprocessor(preprocessor);
        this.channel.enablePreprocessor(true);
    }

    public IPreprocessor getPreprocessor() {
        return preprocessor;
    }

    public void enablePreprocessor(boolean enabled) {
        channel.enablePreprocessor(enabled);
    }

    public boolean isCapturing() {
        return capturing;
    }

    public boolean isFrontCamera() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public synchronized void setLocalPreview(TextureView view) {
        // Passing the same view again returns early, so its listener and texture are not rebound.
        if (localPreview == view) return;
        localPreview = view;
        if (view != null) {
            view.setSurfaceTextureListener(this);
            if (view.isAvailable()) attachPreview(view.getSurfaceTexture());
        }
    }

    public synchronized void startCapture() {
        if (capturing) return;
        capturing = true;
        preprocessor.startPreprocessor();
        // The preprocessor is started before frames can flow. stopCapture reverses this order,
        // closing the camera first so no frame is pushed after the preprocessor stops.
        openCamera();
    }

    public synchronized void stopCapture() {
        if (!capturing) return;
        capturing = false;
        closeCamera();
        preprocessor.stopPreprocessor();
    }

    public synchronized void switchCamera() {
        facing = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The beauty preprocessor is told the new facing before the camera reopens.
        if (preprocessor instanceof PreprocessorMMBeauty) {
            ((PreprocessorMMBeauty) preprocessor).setFrontCamera(isFrontCamera());
        }
        // When not capturing, only the facing changes, and the next startCapture opens that
        // camera.
        if (capturing) {
            closeCamera();
            openCamera();
        }
    }

    private void openCamera() {
        try {
            // Camera.open throws RuntimeException when the camera is busy. The catch below handles
            // it and releases anything opened.
            camera = Camera.open(cameraIdFor(facing));
            if (camera == null) return;
            Camera.Parameters p = camera.getParameters();
            p.setPreviewSize(WIDTH, HEIGHT);
            camera.setParameters(p);
            final VideoCaptureFormat format = new VideoCaptureFormat(WIDTH, HEIGHT, FRAME_RATE, 0);
            // Read once per open. switchCamera reopens the camera, so the mirroring flag follows
            // the facing.
            final boolean mirrored = isFrontCamera();
            camera.setPreviewCallback((data, cam) -> {
                // An identity 4x4 matrix, so consumers apply no transform. It is built anew for
                // each frame.
                float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
                channel.pushVideoFrame(new VideoCaptureFrame(format, 0, identity, data, 0, System.currentTimeMillis(), mirrored));
            });
            // If the view is not ready yet, onSurfaceTextureAvailable attaches it later.
            if (localPreview != null && localPreview.isAvailable()) {
                camera.setPreviewTexture(localPreview.getSurfaceTexture());
            }
            camera.startPreview();
        } catch (RuntimeException | IOException e) {
            Log.e(TAG, "camera open failed", e);
            // Releases a half-opened camera. capturing stays true, so startCapture will not retry
            // until stopCapture is called.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame is pushed from a camera being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private static int cameraIdFor(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        // Falls back to camera 0 when no camera has the wanted facing. For example, a device with
        // only a back camera opens it even when front is asked for.
        return 0;
    }

    private void attachPreview(SurfaceTexture texture) {
        if (camera == null) return;
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        attachPreview(texture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Detaches the dying texture from the open camera. Returning true lets TextureView release
        // the SurfaceTexture itself.
        if (camera != null) attachPreview(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
