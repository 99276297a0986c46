/*
 * Live-streaming setup screen that shows a camera preview, lets the host name the room, switch
 * cameras and open a beauty panel, then launches the room. Camera capture follows the fragment's
 * visibility: each onResume rechecks camera and microphone permissions and starts capture only
 * once they are granted, and each onPause stops it. The camera manager is fetched from the
 * application on first use and shared by the capture, switch and theme paths. Tapping go-live
 * hands the room name and type to LiveRoomActivity as extras and finishes the hosting activity.
 */
package com.lanlarex.qy.live.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import base.BaseFragment;

import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.tencent.effect.beautykit.TEBeautyKit;
import com.lanlarex.qy.VicqApplication;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.yanzhenjie.permission.AndPermission;

import io.agora.capture.video.camera.CameraManager;
import io.agora.capture.video.camera.CameraVideoChannel;
import io.agora.capture.video.camera.VideoModule;
import io.agora.vlive.ui.components.CameraTextureView;

import java.util.List;

import session.UserSession;

import live.vicq.beauty.BeautyManager;

import app.ui.BeautyPopupWindow;

public class LivePrepareFragment extends BaseFragment {
    private static final String TAG = "f";
    private RelativeLayout topBtnLayout;
    private AppCompatTextView goLiveBtn;
    private AppCompatImageView switchCameraBtn;
    private AppCompatImageView randomBtn;
    private RelativeLayout nameEditLayout;
    private AppCompatTextView nameHint;
    private AppCompatImageView beautyBtn;
    private AppCompatImageView settingBtn;
    /**
     * Built on the first beauty tap that finds a ready beauty kit, then reused for later taps.
     */
    private PopupWindow beautyPanel = null;
    /**
     * Set when the system permission settings page has been opened after a denial, so the repeated
     * onResume checks do not reopen it; cleared only when the permissions are granted.
     */
    private boolean permissionSettingOpened = false;

    // For Camera preview
    private CameraManager cameraManager;
    private CameraVideoChannel videoChannel;
    private EditText nameEdit;
    private FrameLayout localPreviewLayout;

    @Override
    public void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_prepare, null);
        return view;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "xdf live prepare onPause");
        // Capture is stopped before super.onPause so the camera is released while the screen is
        // hidden; onResume restarts it through the permission check.
        stopCameraCapture();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "xdf live prepare onResume");
        super.onResume();
        // Capture is not started directly here: it starts only from the permission success
        // callback.
        checkPermissions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEdit = (EditText) view.findViewById(R.id.room_name_edit);
        String name = UserSession.getInstance().getUserName();
        nameEdit.setText(name);

        this.goLiveBtn = (AppCompatTextView) view.findViewById(R.id.live_prepare_go_live_btn);
        this.switchCameraBtn = (AppCompatImageView) view.findViewById(R.id.live_prepare_switch_camera);
        this.randomBtn = (AppCompatImageView) view.findViewById(R.id.random_btn);
        this.nameEditLayout = (RelativeLayout) view.findViewById(R.id.prepare_name_edit_layout);
        this.nameHint = (AppCompatTextView) view.findViewById(R.id.room_name_edit_hint);
        this.beautyBtn = (AppCompatImageView) view.findViewById(R.id.live_prepare_beauty_btn);
        this.settingBtn = (AppCompatImageView) view.findViewById(R.id.live_prepare_setting_btn);
        this.settingBtn.setVisibility(View.GONE);

        topBtnLayout = (RelativeLayout) view.findViewById(R.id.prepare_top_btn_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBtnLayout.getLayoutParams();
        // Pushes the top button row down by the status bar height so it is not drawn under the
        // status bar.
        layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getActivity());
        topBtnLayout.setLayoutParams(layoutParams);
        switchCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        // If the beauty kit is not ready, a toast is shown and beautyPanel stays null, so the next
        // tap tries to build the panel again.
        this.beautyBtn.setOnClickListener(v -> {
            if (beautyPanel == null) {
                TEBeautyKit kit = BeautyManager.getInstance().getBeautyKit();
                if (kit != null) {
                    beautyPanel = new BeautyPopupWindow(getActivity(), kit);
                } else {
                    Toast.makeText(getActivity(), R.string.beauty_kit_not_ready, Toast.LENGTH_LONG).show();
                }

            }

            if (beautyPanel != null) {
                // Anchored to the preview layout at the bottom of the screen, with no offset.
                beautyPanel.showAtLocation(localPreviewLayout, Gravity.BOTTOM, 0, 0);
            }
        });

        this.goLiveBtn.setOnClickListener(v -> startLive());

        videoChannel = (CameraVideoChannel) VideoModule.instance().getVideoChannel(0);
        localPreviewLayout = (FrameLayout) view.findViewById(R.id.local_preview_layout);

        // Called last because it uses views found above and adds the camera preview into
        // localPreviewLayout.
        applyTheme();
    }

    private void startLive() {
        String roomName = nameEdit.getText().toString();
        // An empty room name falls back to the user's name, the same text the edit box is filled
        // with in onViewCreated.
        if (StringUtil.isEmpty(roomName)) {
            roomName = UserSession.getInstance().getUserName();
        }

        Intent i = new Intent(getContext(), LiveRoomActivity.class);
        i.putExtra("is-room-owner", true);
        i.putExtra("create-room", true);
        i.putExtra("room-name", roomName);
        // Room type 2 is the same value LiveTabFragment gives its first room list; the party setup
        // screen sends 1.
        i.putExtra("room-type", 2);
        startActivity(i);
        // The hosting activity is finished so going back from the room does not return to this
        // setup screen.
        getActivity().finish();

    }

    private void applyTheme() {
        switchCameraBtn.setImageResource(R.drawable.switch_camera_white);
        nameHint.setTextColor(getResources().getColor(R.color.gray_lightest));
        nameEdit.setTextColor(getResources().getColor(android.R.color.white));
        nameEditLayout.setBackgroundResource(R.drawable.room_edit_layout_bg_dark_gray);
        // Also prepares the camera manager and adds a new CameraTextureView, so each call adds one
        // more preview view to localPreviewLayout.
        prepareCameraManager();
        CameraTextureView preview = new CameraTextureView(getActivity());
        localPreviewLayout.addView(preview);
    }

    // Lazily fetches the camera manager and turns on its preprocessor
    private void prepareCameraManager() {
        if (cameraManager == null) {
            cameraManager = VicqApplication.getInstance().getCameraManager();
        }
        if (cameraManager != null) {
            // The preprocessor is enabled on every call, not only when the manager is first
            // fetched.
            cameraManager.enablePreprocessor(true);
        }
    }

    protected void startCameraCapture() {
        prepareCameraManager();
        if (cameraManager != null) {
            cameraManager.startCapture();
        }
    }

    protected void stopCameraCapture() {
        if (cameraManager != null) {
            cameraManager.stopCapture();
        }
    }

    protected void switchCamera() {
        prepareCameraManager();

        if (cameraManager != null) {
            cameraManager.switchCamera();
        }
    }

    private void checkPermissions() {
        if (getActivity() == null) {
            return;
        }

        AndPermissionCheck apc = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int requestCode, List grantPermissions) {
                permissionSettingOpened = false;
                startCameraCapture();
            }

            @Override
            public void onFailed(int requestCode, List deniedPermissions) {
                // A failure while the activity is gone, or after the settings page was already
                // opened once, is ignored.
                if (permissionSettingOpened || getActivity() == null) {
                    return;
                }
                permissionSettingOpened = true;
                // Sends the user to the system permission settings with request code 200, the same
                // code used for the check below; returning from settings triggers onResume and a
                // fresh check.
                AndPermission.with(getActivity()).runtime().setting().start(200);
            }
        });

        apc.checkPermission(getActivity(), 200, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }
}
