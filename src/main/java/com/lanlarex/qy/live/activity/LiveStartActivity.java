package com.lanlarex.qy.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.ui.BeautyPopupWindow;

import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.vicq.R;
import com.tencent.effect.beautykit.TEBeautyKit;

import io.agora.capture.video.camera.CameraVideoChannel;
import io.agora.capture.video.camera.VideoModule;
import io.agora.vlive.ui.components.CameraTextureView;

import session.UserSession;

import live.vicq.beauty.BeautyManager;

public class LiveStartActivity extends LiveBaseActivity {
    private static final String TAG = LiveStartActivity.class.getSimpleName();
    private AppCompatEditText nameEdit;
    private AppCompatTextView goLiveButton;
    private AppCompatTextView nameHintText;
    private AppCompatImageView closeButton;
    private AppCompatImageView switchCameraButton;
    private RelativeLayout nameEditLayout;
    private AppCompatImageView randomButton;
    private FrameLayout previewLayout;
    private AppCompatImageView beautyButton;
    private AppCompatImageView settingButton;
    private String nameTooLongToast ;
    private PopupWindow beautyPopup = null;
    private CameraVideoChannel cameraChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkPermissions(
                1,
                granted -> {
                    if (!granted) {
                        onPermissionDenied();
                    } else {
                        initViews();
                    }
                });
    }

    private void initViews() {
        setContentView(R.layout.activity_live_start);
        initContentView(findViewById(R.id.content_view));

        View topBtnLayout = findViewById(R.id.prepare_top_btn_layout);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) topBtnLayout.getLayoutParams();
        topBtnLayout.setLayoutParams(layoutParams);

        nameEdit = findViewById(R.id.room_name_edit);
        nameEdit.setText(UserSession.getInstance().getNickname());
        nameTooLongToast = String.format(getResources().getString(R.string.live_prepare_name_too_long_toast_format), 25);

        goLiveButton = findViewById(R.id.live_prepare_go_live_btn);

        closeButton = findViewById(R.id.live_prepare_close);
        switchCameraButton = findViewById(R.id.live_prepare_switch_camera);
        randomButton = findViewById(R.id.random_btn);
        nameEditLayout = findViewById(R.id.prepare_name_edit_layout);
        nameHintText = findViewById(R.id.room_name_edit_hint);
        beautyButton = findViewById(R.id.live_prepare_beauty_btn);
        settingButton = findViewById(R.id.live_prepare_setting_btn);

        settingButton.setVisibility(View.GONE);

        closeButton.setOnClickListener(new
                                       View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               stopCameraPreview();
                                               onBackPressed();
                                           }
                                       });

        switchCameraButton.setOnClickListener(new
                                                      View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View view) {
                                                              switchCamera();
                                                          }
                                                      });

        beautyButton.setOnClickListener(new
                                                View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if(beautyPopup == null) {
                                                            TEBeautyKit beautyKit = BeautyManager.getInstance().getBeautyKit();
                                                            if(beautyKit != null) {
                                                                beautyPopup = new BeautyPopupWindow(LiveStartActivity.this, beautyKit);
                                                            }else{
                                                                Toast.makeText(LiveStartActivity.this, "Error: No beauty kit", Toast.LENGTH_LONG).show();
                                                            }
                                                        }

                                                        if(beautyPopup != null) {
                                                            beautyPopup.showAtLocation(previewLayout, Gravity.BOTTOM, 0, 0);
                                                        }
                                                    }
                                                });

        goLiveButton.setOnClickListener(new
                                                View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        startLiveRoom();
                                                    }
                                                });



        cameraChannel =
                (CameraVideoChannel)
                        VideoModule.instance().getVideoChannel(0);
        previewLayout = findViewById(R.id.local_preview_layout);
        applyDarkTheme();
    }

    private void applyDarkTheme() {
        closeButton.setImageResource(R.drawable.close_button_white);
        switchCameraButton.setImageResource(R.drawable.switch_camera_white);
        randomButton.setImageResource(R.drawable.random_button_white);
        nameHintText.setTextColor(getResources().getColor(R.color.gray_lightest));
        nameEdit.setTextColor(getResources().getColor(android.R.color.white));
        nameEditLayout.setBackgroundResource(R.drawable.room_edit_layout_bg_dark_gray);
        startCameraPreview();
        CameraTextureView previewView = new CameraTextureView(this);
        previewLayout.addView(previewView);
    }

    private void startLiveRoom() {
        String roomName = nameEdit.getText().toString();
        if (StringUtil.isEmpty(roomName)) {
            roomName = UserSession.getInstance().getNickname();
        }

        Intent intent = new Intent(LiveStartActivity.this, LiveRoomActivity.class);
        intent.putExtra("is-room-owner", true);
        intent.putExtra("create-room", true);
        intent.putExtra("room-name", roomName);
        intent.putExtra("room-type", 2);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onDestroy() {
        Log.d(TAG, "xdf onDestroy");
        if (beautyPopup != null && beautyPopup.isShowing()) {
            beautyPopup.dismiss();
        }
        super.onDestroy();
    }
}
