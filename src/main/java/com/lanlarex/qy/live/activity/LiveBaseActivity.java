package com.lanlarex.qy.live.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanlarex.qy.VicqApplication;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.qy.vicq.R;

import app.util.CommonUtils;
import io.agora.capture.video.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the live screens: keeps the screen on, lays the content below the status bar, asks
 * for the camera/microphone permissions and drives the shared camera capture.
 */
public class LiveBaseActivity extends BaseActivity {
    private static final int REQUEST_LIVE_PERMISSIONS = 30;

    /** granted is true when every asked permission was given. */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    private PermissionCallback pendingPermission;
    private CameraManager cameraManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Lays the screen's content below the status bar, which the live screens draw under. */
    protected void initContentView(View content) {
        if (content == null) return;
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + top, content.getPaddingRight(),
                content.getPaddingBottom());
    }

    /** type 1 asks for camera and microphone, any other type for the microphone only. */
    protected void checkPermissions(int type, PermissionCallback callback) {
        String[] wanted = type == 1 ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.RECORD_AUDIO};
        List<String> missing = new ArrayList<>();
        for (String p : wanted) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            callback.onResult(true);
            return;
        }
        pendingPermission = callback;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_LIVE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LIVE_PERMISSIONS || pendingPermission == null) return;
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
        PermissionCallback callback = pendingPermission;
        pendingPermission = null;
        callback.onResult(granted);
    }

    /** Without the permissions the screen cannot work: tell the user and close it. */
    protected void onPermissionDenied() {
        CommonUtils.showToastRes(R.string.live_permission_denied);
        finish();
    }

    private CameraManager camera() {
        if (cameraManager == null) cameraManager = VicqApplication.getInstance().getCameraManager();
        return cameraManager;
    }

    protected void startCameraPreview() {
        CameraManager camera = camera();
        if (camera != null) {
            camera.enablePreprocessor(true);
            camera.startCapture();
        }
    }

    protected void stopCameraPreview() {
        if (cameraManager != null) cameraManager.stopCapture();
    }

    protected void switchCamera() {
        CameraManager camera = camera();
        if (camera != null) camera.switchCamera();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
