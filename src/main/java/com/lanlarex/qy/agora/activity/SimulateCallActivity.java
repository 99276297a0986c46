/*
 * Shows a simulated incoming video call. It rings, shows the target's nickname and avatar from
 * AgoraAVChatManager, and counts up an mm:ss timer. Each step is reported through logLiveEvent:
 * "1" on open, "2" on cancel, "3" on timeout and "4" on answer. Answering asks for the camera and
 * microphone. Once they are granted, startAudioVideoCall runs the paid-call check, and
 * RechargeResultHandler handles the answer using this activity's energyBean and dialog. onDestroy
 * undoes what onCreate set up: the calling flag, the timer, the manager's peer fields and the
 * ringtone.
 */
package com.lanlarex.qy.agora.activity;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.ErrorMessages;
import app.util.ImageLoader;

import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AVChatSoundPlayer;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.constant.AppConfig2;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import loading.DialogFactory;
import com.lanlarex.qy.base.view.dialog.LoadingDialog;
import com.gyf.immersionbar.ImmersionBar;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SimulateCallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static and public so other code can tell that a call screen is open; it is true from
     * onCreate until onDestroy.
     */
    public static boolean isCalling = false; // 正在通话中..
    private Timer timer;
    private int elapsedSeconds = 0; // 已经播放的秒数
    /**
     * Static, so a change applies to every later screen. It is compared with the tick count, so 60
     * means 60 one-second ticks.
     */
    public static int callTimeoutSeconds = 60; // 60秒


    private ImageView coverImage;
    private LinearLayout cancelLayout, receiveLayout;
    private TextView nicknameView, timeView;

    /**
     * Package-visible so RechargeResultHandler can update its coin count. It is null until
     * startAudioVideoCall runs.
     */
    EnergyQMDBean energyBean;
    private RechargeHelper rechargeHelper;

    /**
     * Held here, but RechargeResultHandler creates and reuses it for the -10008 pay prompt.
     */
    ConfirmDialog dialog;
    /**
     * Asks for CAMERA and RECORD_AUDIO together with request code 100. Only when both are granted
     * does the video call check start. On denial it tries to open the permission settings screen
     * and falls back to a toast if that throws.
     */
    private void requestPermissionsAndCall() {
        // 请求麦克风即摄像头权限, 有了权限之后才能开启Rtc
        AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int requestCode, List grantPermissions) {
                startAudioVideoCall(AgoraAVChatType.VIDEO);
            }

            @Override
            public void onFailed(int requestCode, List deniedPermissions) {
                try {
                    com.yanzhenjie.permission.AndPermission.with(SimulateCallActivity.this).runtime().setting().start(requestCode);
                } catch (Exception e) {
                    CommonUtils.showToast(R.string.permission_open_by_hand);
                }
            }
        });
        andPermissionCheck.checkPermission(this, 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }
    /**
     * Reports a screen event for the current target without waiting on it. The reply is only
     * logged, and any exception while building the request is printed, so logging never interrupts
     * the screen.
     */
    private void logLiveEvent(String event) {
            try {
                Map param = CommonUtils.createParamMap();
                param.put("tuid", AgoraAVChatManager.getInstance().getTargetUid());
                param.put("event"  , event);

                HttpRestClient.postDefault(ApiUrls.buildUrl("/social/im/live_event_log"), new RequestParams(param), new FlexibleJsonResponseHandler(IMGiftBeanResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        Log.e("getLiveEventLog","getLiveEventLog onSuccess");
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.e("getLiveEventLog","getLiveEventLog onFailure");
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }

    }
    /**
     * The timer starts last, after timeView has been found, because every tick writes to it.
     */
    private void initViews() {

        coverImage = findViewById(R.id.agora_avchat_cover);
        cancelLayout = findViewById(R.id.agora_avchat_bottom_cancel);
        receiveLayout = findViewById(R.id.agora_avchat_bottom_receive);
        rechargeHelper = new RechargeHelper();

        nicknameView = findViewById(R.id.tv_nickname);
        timeView = findViewById(R.id.tv_time);

        timeView.setText("00:00");
        nicknameView.setText(AgoraAVChatManager.getInstance().getTargetNickname());

        cancelLayout.setOnClickListener(this);
        receiveLayout.setOnClickListener(this);

        // 显示被叫远程对象头像
        ImageLoader.display(coverImage, AgoraAVChatManager.getInstance().getTargetAvatar());

        // 启动定时器
        startTimer();
    }

    // 启动定时器
    private void startTimer() {
        // stopTimer also resets elapsedSeconds, so each start counts from zero.
        stopTimer(); // 确保之前的定时器已经停止

        timer = new Timer();
        // 每隔1000毫秒更新一次计时器
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Minutes and seconds come from the tick count; for example, 65 gives
                        // 01:05.
                        timeView.setText(String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60));

                        if (elapsedSeconds >= callTimeoutSeconds) {
                            logLiveEvent("3");
                            stopTimer();
                            finish();
                        }
                    }
                });
            }
        }, 0, 1000); // 1000毫秒间隔
    }
    // 停止定时器
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        elapsedSeconds = 0;
    }


    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen; unlike the cancel button, it logs no event.
        finish();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.agora_avchat_bottom_cancel) {
            logLiveEvent("2");
            finish();
        } else if (id == R.id.agora_avchat_bottom_receive) {
            logLiveEvent("4");
            // 接听请求
            requestPermissionsAndCall();
            // finish() runs right after the permission request is made, not after its result
            // arrives.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logLiveEvent("1");
        isCalling = true;
        // When the config's screenshot flag is positive, FLAG_SECURE blocks screenshots and screen
        // recording of this window.
        if(AppConfig2.getInstance().getConfig().getScreenshot_flg() > 0)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        setContentView(layoutInflater.inflate(R.layout.activity_simulatecall_layout, null));
        // 播放本地铃声
        AVChatSoundPlayer.getInstance().playRingtone(AVChatSoundPlayer.RingerTypeEnum.RING);
        initViews(); // init layout
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCalling = false;
        stopTimer();
        // Resets the manager's peer uid, nickname and avatar to empty strings once the screen
        // closes.
        AgoraAVChatManager.getInstance().setPeerUid("");
        AgoraAVChatManager.getInstance().setPeerNickname("");
        AgoraAVChatManager.getInstance().setPeerAvatar("");

        // 停止响铃
        AVChatSoundPlayer.getInstance().stopRingtone();
    }

    public void startAudioVideoCall(final AgoraAVChatType type) {
        if (!NetworkUtil.isNetAvailable(this)) {
            CommonUtils.showToast(R.string.fail_to_net);
            return;
        }
        energyBean = new EnergyQMDBean();
        // A fresh bean is made on every call, and its video price "1500" is the value avChatCheck
        // receives.
        energyBean.setPrice_video("1500"); // default video price

        if (energyBean == null) {
            CommonUtils.showErrorToast(ErrorMessages.get(2));
            return;
        }

        // The listener is set before the check, so the answer goes to a new handler bound to this
        // call's type and the current target uid.
        rechargeHelper.setRechargeResultListener(new RechargeResultHandler(this, type));
        LoadingDialog dialog = DialogFactory.createLoading(this, CommonUtils.getString(R.string.loading1), false);
        rechargeHelper.avChatCheck(this, dialog, AgoraAVChatManager.getInstance().getTargetUid(), type, energyBean.getPrice_video(), null);

    }
}
