package io.agora.vlive.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.lanlarex.qy.VicqApplication;

import io.agora.capture.video.camera.CameraManager;

/**
 * The local camera preview: once attached it becomes the app camera manager's preview, which
 * renders the camera frames into its surface texture.
 */
public class CameraTextureView extends TextureView {
    public CameraTextureView(Context context) {
        super(context);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CameraManager camera = VicqApplication.getInstance().getCameraManager();
        if (camera != null) camera.setLocalPreview(this);
    }
}
