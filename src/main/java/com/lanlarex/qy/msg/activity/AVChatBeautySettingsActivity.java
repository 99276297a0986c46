/*
 * Pre-call screen that shows the local camera preview with beauty settings before a video call. It
 * reads the target uid, source type and price tips from the intent. A camera and microphone
 * permission check starts capture, and the call button hands off to RechargeClickListener. On a
 * successful check, RechargeResultHandler sets callStarted, launches the call and finishes this
 * screen. callStarted decides whether onStop and onDestroy stop the camera and release the engine.
 */
package com.lanlarex.qy.msg.activity;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.ui.BeautyPopupWindow;
import app.util.CommonUtils;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.tencent.effect.beautykit.TEBeautyKit;
import com.lanlarex.qy.VicqApplication;
import io.agora.framework.RtcVideoConsumer;
import com.lanlarex.qy.agora.helper.AVChatViewAdapter;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.agora.helper.CallEndEvent;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.view.video.AgoraVideoInfo;

import com.gyf.immersionbar.ImmersionBar;

import io.agora.capture.video.camera.CameraManager;

import java.util.List;

import live.vicq.beauty.BeautyManager;

import analytics.Analytics;

public class AVChatBeautySettingsActivity extends BaseActivity {

    /**
     * These package-private fields are read and written by RechargeClickListener and
     * RechargeResultHandler.
     */
    String targetUid;

    private View beautySettingView;

    private View toAvChatView;

    private FrameLayout smallVideoContainer;

    RechargeHelper rechargeHelper;
    ConfirmDialog rechargeDialog;
    String priceTips;
    String fromType;
    AgoraAVChatType chatType;
    /**
     * Set only by RechargeResultHandler; once true, onStop and onDestroy leave the camera running
     * and the engine unreleased.
     */
    boolean callStarted;

    /**
     * Stays null until permission is granted or a preview view arrives, so onStart does nothing on
     * the first start.
     */
    private CameraManager cameraManager;


    @Override
    protected void initImmersionBar() {
        // 设置共同沉浸式样式
        ImmersionBar.with(this)
                .statusBarDarkFont(false, 0.2f)
                .init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_avchat_beauty_settings_layout);

        targetUid = getIntent().getStringExtra("touid");
        fromType = getIntent().getStringExtra("fromType");
        priceTips = getIntent().getStringExtra("priceTips");
        // The chat type is always video on this screen, whatever the intent carries.
        chatType = AgoraAVChatType.VIDEO;

        smallVideoContainer = findViewById(R.id.agora_avchat_video_small_container);

        findViewById(R.id.close_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The screen finishes first, then any active call is hung up with a fixed
                        // reason and code 25.
                        finish();
                        if (AgoraAVChatManager.getInstance().isInCall()) {
                            Analytics.track("analy_chart_hungup_type", "user_close");
                            AgoraAVChatManager.getInstance().hangUp(true, "其他", 25);
                        }
                    }
                });

        beautySettingView = findViewById(R.id.to_beauty_setting);
        beautySettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgoraAVChatManager.getInstance().showBeautyDialog();
            }
        });

        toAvChatView = findViewById(R.id.to_avchat);
        toAvChatView.setOnClickListener(new RechargeClickListener(this));

        // The engine is initialised before the permission check, because onSucceed reads
        // getRtcEngine().
        AgoraAVChatManager.getInstance().initEngine();

        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int requestCode, List grantedPermissions) {
                        // The encoder is configured and the video source replaced before capture
                        // starts.
                        AgoraAVChatManager.getInstance().configureVideoEncoder();

                        if (AgoraAVChatManager.getInstance().getRtcEngine() != null) {
                            AgoraAVChatManager.getInstance().getRtcEngine().setVideoSource(
                                    new RtcVideoConsumer());
                        }

                        cameraManager = VicqApplication.getInstance().getCameraManager();
                        if (cameraManager != null) {
                            cameraManager.startCapture();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List deniedPermissions) {
                        try {
                            // On denial, this first opens the permission settings screen with the
                            // same request code. Only if that throws does the user get a toast,
                            // the screen finish and any call hang up with code 252.
                            com.yanzhenjie.permission.AndPermission.with(AVChatBeautySettingsActivity.this)
                                            .runtime().setting().start(requestCode);
                        } catch (Exception exception) {
                            CommonUtils.showToast(R.string.permission_open_by_hand);
                            finish();
                            if (AgoraAVChatManager.getInstance().isInCall()) {
                                Analytics.track("analy_chart_hungup_type", "av_permission_deny");
                                AgoraAVChatManager.getInstance().hangup(true,
                                        "没有权限，挂断", 252,
                                        CallEndEvent.PERMISSION_DENIED);
                            }
                        }
                    }
                })
                .checkPermission(this, 100,
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // View callbacks may come from another thread, so each one switches to the UI thread
        // before touching views.
        AgoraAVChatManager.getInstance().setViewListener(new AVChatViewAdapter() {
            @Override
            public void setPreviewListener(AgoraVideoInfo vinfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The popup is built once and reused. Without a beauty kit the user gets a
                        // toast and no popup appears.
                        if (beautyPopup == null) {
                            TEBeautyKit beautyKit = BeautyManager.getInstance().getBeautyKit();
                            if (beautyKit != null) {
                                beautyPopup = new BeautyPopupWindow(AVChatBeautySettingsActivity.this, beautyKit);
                            } else {
                                Toast.makeText(AVChatBeautySettingsActivity.this, "Error: No beauty kit", Toast.LENGTH_LONG).show();
                            }
                        }

                        if (beautyPopup != null) {
                            beautyPopup.showAtLocation((View) findViewById(R.id.to_beauty_setting), Gravity.BOTTOM, 0, 0);
                        }
                    }
                });
            }

            @Override
            public void setRemoteView(TextureView textureView) {
                Log.d("xdf", "xdf setup local " + textureView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the container first keeps exactly one TextureView in it.
                        if (smallVideoContainer.getChildCount() >= 1) {
                            smallVideoContainer.removeAllViews();
                        }

                        smallVideoContainer.addView(textureView);

                        // The camera manager is read again here, because this callback can come
                        // before the permission callback has set it.
                        cameraManager = VicqApplication.getInstance().getCameraManager();

                        AgoraAVChatManager.getInstance().getRtcEngine().setLocalRenderMode(1, 0);
                        if (cameraManager != null) {
                            cameraManager.setLocalPreview(textureView);
                        }
                    }
                });
            }
        });

        // The view listener is registered above, before local video setup, so later view callbacks
        // reach this activity.
        AgoraAVChatManager.getInstance().configureVideoEncoder();
        AgoraAVChatManager.getInstance().setupLocalVideo();
    }

    private PopupWindow beautyPopup = null;

    @Override
    protected void onDestroy() {
        // The popup is dismissed so it is not left attached to a finishing window.
        smallVideoContainer.removeAllViews();
        if (beautyPopup != null) {
            beautyPopup.dismiss();
        }
        // Cleanup happens only when no call was launched, because the launched call still uses the
        // engine and camera.
        if (!callStarted) {
            AgoraAVChatManager.getInstance().release();
            if (cameraManager != null) {
                cameraManager.stopCapture();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Capture restarts when returning to the screen after onStop stopped it.
        if (cameraManager != null) {
            cameraManager.startCapture();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once a call has started only the preview views are removed; otherwise capture stops
        // until the next onStart.
        if (callStarted) {
            smallVideoContainer.removeAllViews();
        } else if (cameraManager != null) {
            cameraManager.stopCapture();
        }
    }
}
