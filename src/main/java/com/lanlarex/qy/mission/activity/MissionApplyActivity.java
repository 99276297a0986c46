/*
 * Runs the matching wait screen: while it is shown it loops a raw music track, keeps the screen on
 * and loads a server prompt text, then it either times out or switches to a success view when
 * showSuccess is called. Users whose session type is 1 get a 60-second on-screen countdown that,
 * on expiry, posts an EventMissionNumBean of type 1 and closes the screen. Every other type
 * instead sends an ask request and, when FileSuffix.tickSeconds is positive, repeating tick
 * requests through the handler. The missionSuccess flag links showSuccess to onPause: until it is
 * set, each pause sends the leave request that matches the user type.
 */
package com.lanlarex.qy.mission.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import dd.AppContext;
import locale.ContextWrapperFactory;
import session.UserSession;
import app.util.CommonUtils;
import app.util.FileSuffix;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.immersionbar.ImmersionBar;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.MissPromptTextBean;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.main.bean.EventMissionNumBean;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;

public class MissionApplyActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Shown while matching; showSuccess hides it and reveals successView in its place.
     */
    private View                waitingView;
    private View                successView;
    private View                successViewContent;
    /**
     * The left photo shows the avatar passed in the "appface" extra, and the right one is filled
     * with the matched user's avatar in showSuccess.
     */
    private ImageView           successPhotoLeft;
    private ImageView           successPhotoRight;
    private SimpleDraweeView    ballView;
    private ImageView           backButton;

    /**
     * Created anew in every onResume and released and nulled in every onPause, so it exists only
     * while the screen is in the foreground.
     */
    private MediaPlayer         sm;

    /**
     * Set only by showSuccess; while it is false, onPause tells the server this user is leaving
     * the match.
     */
    private boolean             missionSuccess = false;

    private TextView            hintLogoutText;
    private TextView            tvCountdown;
    private TextView            tvPromptText;
    
    private CountDownTimer      countDownTimer;

    /**
     * Countdown length in seconds; 60 gives a 60000 ms timer that ticks once every 1000 ms.
     */
    private int                 countDownNum = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mission_apply);

        // 避免锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        initViews();

        Intent intent = getIntent();
        // Own avatar URL from the launching intent, shown on the left of the success view.
        String headImg = intent.getStringExtra("appface");
        CommonUtils.loadImage(AppContext.getContext(), headImg, 0, successPhotoLeft);
        if(null != countDownTimer){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 计时60s后取消匹配
        int userType = UserSession.getInstance().getUserType();
        if (userType == 1) {
            countDownTimer = new CountDownTimer(countDownNum * 1000, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished) {
                    if(null != tvCountdown){
                        // Integer division drops the remainder, so 59400 ms left shows as "59s".
                        tvCountdown.setText(String.valueOf((millisUntilFinished/1000)+"s"));
                    }
                }

                @Override
                public void onFinish() {
                    //等待失败
                    EventMissionNumBean event = new EventMissionNumBean();
                    event.setType(1);
                    // Posted before finish so that listeners learn of the failed wait; finish then
                    // leads to onPause, which sends the leave request because missionSuccess is
                    // still false.
                    EventBus.getDefault().post(event);
                    finish();
                    if(null != countDownTimer){
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            }.start();
        }else{
            // Users of other types do not count down; they register with the ask request and keep
            // the server informed with ticks instead.
            sendGirlMissionAsk();
            if (FileSuffix.tickSeconds > 0) {
                // Starts the heartbeat loop: the first tick fires after tickSeconds seconds (5
                // gives 5000 ms), and handleMessage re-posts each following one. A value of zero
                // or less means no ticks are sent at all.
                handler.sendEmptyMessageDelayed(0, FileSuffix.tickSeconds * 1000L);
            }
        }
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Built here rather than in onCreate because onPause releases it, so each return to the
        // foreground needs a fresh player.
        sm = new MediaPlayer();
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.mission_music);
        try {
            // The raw resource lives inside the APK, so the descriptor's offset and length mark
            // where the track sits within that file.
            sm.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                             afd.getLength());
            sm.prepare();
            afd.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        sm.setLooping(true);
        sm.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 停止播放
        sm.release();
        sm = null;

        // Leaving before a match, whether by timeout, back or switching away, withdraws from
        // matching; the endpoint follows the same user-type split as onCreate.
        if (!missionSuccess) {
            int userType = UserSession.getInstance().getUserType();
            if (userType == 1) {
                sendMissionLeave();
            } else {
                sendGirlMissionLeave();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != countDownTimer){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Removes pending tick messages, ending the loop that case 0 keeps re-scheduling.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, and the leave request then goes out from onPause.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mission_back:
                finish();
                break;
        }
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.mission_back);
        backButton.setOnClickListener(this);

        ballView = (SimpleDraweeView)findViewById(R.id.mission_ball_view);
        hintLogoutText = (TextView)findViewById(R.id.hint_logout);
        tvCountdown = (TextView) findViewById(R.id.tv_countdown);
        // Shows the bundled ball drawable as the placeholder of the Fresco view.
        CommonUtils.setPlaceholder(ballView, R.drawable.webp_mission_ball);

        waitingView = findViewById(R.id.mission_waiting_view);

        successView = findViewById(R.id.mission_success_view);
        successViewContent = findViewById(R.id.mission_success_view_content);
        successPhotoLeft = (ImageView)findViewById(R.id.mission_success_photo_view_left);
        successPhotoRight = (ImageView)findViewById(R.id.mission_success_photo_view_right);

        tvPromptText = (TextView)findViewById(R.id.tv_PromptText);

        // The request's callback writes to tvPromptText and hintLogoutText, so this call must stay
        // after those views are looked up.
        loadPromptText();
    }

    // 匹配成功
    public void showSuccess(String targetUserId, String targetUserhead) {
        // Called once a match is found; it stops the countdown so the timer cannot close the
        // screen afterwards, and it sets missionSuccess so that onPause skips the leave request.
        if(null != countDownTimer){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        missionSuccess = true;
        CommonUtils.loadImage(AppContext.getContext(), targetUserhead, 0, successPhotoRight);
        waitingView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);

        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 0, 1f);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 0, 1f);
        // Grows the success content from zero to full size on both axes together over 800 ms at a
        // constant rate.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(successViewContent, holderX, holderY).setDuration(800);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();

    }

    // 通知GirlMission，开始服务
    private void sendGirlMissionAsk() {
        HashMap params = CommonUtils.createParams();

        // The result is not read; the call only notifies the server that this user is available.
        HttpRestClient.postDefault(ApiUrls.url("/social/GirlMission/ask"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
            }
        });
    }

    // 通知服务器，取消匹配
    private void sendGirlMissionLeave() {
        HashMap params = CommonUtils.createParams();
        HttpRestClient.postDefault(ApiUrls.url("/social/GirlMission/leave"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
            }
        });
    }

    // 定时通知服务器，GirlMission心跳
    private void sendGirlMissionTick() {
        HashMap params = CommonUtils.createParams();
        // Heartbeat sent from the handler every tickSeconds seconds until onDestroy clears the
        // message queue.
        HttpRestClient.postDefault(ApiUrls.url("/social/GirlMission/tick"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
            }
        });
    }

    // 通知服务器，用户取消匹配
    private void sendMissionLeave() {
        HashMap params = CommonUtils.createParams();
        HttpRestClient.postDefault(ApiUrls.url("/social/mission/leave"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
            }
        });
    }
    /**
     * 获取提示语
     */
    private void loadPromptText() {
        HashMap params = CommonUtils.createParams();
        // Language from the app's locale wrapper, so the server can return the prompt in that
        // language.
        params.put("lang", ContextWrapperFactory.getInstance().getLanguage());
        params.put("deviceSystemName", "android");
        params.put("_app", "vicq");
        HttpRestClient.postDefault(ApiUrls.url("/social/mission/getMissionPromptText"), new RequestParams(params), new FlexibleJsonResponseHandler(MissPromptTextBean.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                int result = response.getResult();
                if (result == 1) {
                    // The cast holds because the response handler was built with
                    // MissPromptTextBean.class.
                    MissPromptTextBean tempBean = (MissPromptTextBean) response;
                    if (null != tempBean.getData() && !TextUtils.isEmpty(tempBean.getData().getMsg())) {
                        tvPromptText.setText(tempBean.getData().getMsg());
                    }
                    int userType = UserSession.getInstance().getUserType();
                    // The extra hint is shown only to type-1 users, the same group that gets the
                    // countdown; for anyone else it keeps its layout visibility.
                    if (userType == 1 && null != tempBean.getData() && !TextUtils.isEmpty(tempBean.getData().getMsgExt())) {
                        hintLogoutText.setVisibility(View.VISIBLE);
                        hintLogoutText.setText(tempBean.getData().getMsgExt());;
                    }
                }
            }
        });
    }

    /**
     * Fields are initialised during construction on the main thread, so Looper.myLooper() is the
     * main looper and handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Sends a tick and schedules the next one, so a single message keeps the
                    // heartbeat going until onDestroy empties the queue.
                    sendGirlMissionTick();
                    handler.sendEmptyMessageDelayed(0, FileSuffix.tickSeconds * 1000L);
                    break;
                case 1:
                    // Hides the prompt text when a message with what equal to 1 arrives.
                    tvPromptText.setVisibility(View.GONE);
                    break;
            }
        }
    };

}
