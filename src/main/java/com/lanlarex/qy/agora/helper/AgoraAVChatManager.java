/*
 * Keeps the one app-wide state of a one-to-one Agora voice or video call, from setup to end.
 * prepareCall clears the last call's end reason and fills peer, type and pricing from the server
 * check. joinChannel enters the RTC channel named by roomId, and checkBeforeAnswer calls it once
 * the server allows an answer. The peer's arrival in rtcHandler moves state to AUDIO or VIDEO and
 * starts the call control. Hangup requests end in hangupCall, which runs once per prepared call,
 * reports cost or refuses the call, then has reset leave the channel and clear the fields. The
 * no-answer, join-timeout and pre-hangup recharge timers run through DelayedTaskRunner and are
 * cancelled when the awaited event arrives; reset cancels the ring and join timers.
 */
package com.lanlarex.qy.agora.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.WindowManager;

import app.util.CommonUtils;
import util.ScreenUtils;

import app.route.AppRouter;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.VicqApplication;
import io.agora.framework.RtcVideoConsumer;
import com.lanlarex.qy.agora.summary.AgoraSummaryManager;
import com.lanlarex.qy.agora.view.AgoraAVChatFloatingView;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.view.video.AgoraVideoInfo;

import dd.AppContext;
import prefs.PreferenceStore;

import task.DelayedTaskRunner;
import session.UserSession;
import analytics.Analytics;
import app.core.Logger;
import app.avchat.ui.RechargeToast;

import io.agora.rtc.Constants;
import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.vlive.AgoraContext;

import java.util.Random;

public class AgoraAVChatManager {
    /**
     * INVALID means no call. isCallActive is true for any other state, and isInCall only for AUDIO
     * or VIDEO, which setState and onUserJoined set once the peer is in the channel.
     */
    private AgoraAVChatState state = AgoraAVChatState.INVALID;
    private String sessionId;
    private String peerAccount;
    /**
     * Stamped by setState when the call connects. reset puts -1 here, which reportDuration treats
     * as not yet started.
     */
    private long callStartTime;

    private int callType;
    private int price;
    private String priceText;
    private int income;
    private int myCoin;
    private String callExtra;
    private int callFrom;
    /**
     * Takes the from argument of prepareCall, and 3 when the call screen is reopened from the
     * floating window. reset puts it back to 0.
     */
    private int floatState;
    private String sessionKey;
    private String hangupMsg;
    /**
     * A value of 1 on a video call turns on the image check passed to the call control. It comes
     * from the server's check response.
     */
    private int illegal = 0;
    /**
     * When false, checkBeforeAnswer refuses the call as low balance without asking the server.
     */
    private boolean needRecharge = false;
    /**
     * uniqueId is built in prepareCall. roomId is the server's rt id, and it also serves as the
     * RTC channel name, the key for the cost summary and the gate for the pre-hangup recharge
     * check.
     */
    private String uniqueId, roomId;
    /**
     * Made when a connected call asks for its cost. leaveChannel saves it once the engine reports
     * the leave.
     */
    private AgoraSummaryManager.Summary summary;
    private PreferenceStore beautyPrefs;
    private String chatSource;
    private AVChatViewListener viewListener;
    private RtcEngine rtcEngine;
    private TextureView localTextureView;
    /**
     * Created once on demand and kept across calls, since reset does not clear it.
     */
    protected TextureView sharedTextureView;
    /**
     * Mirrors what was last applied to the engine; reset sets them back to speaker on and mic
     * live.
     */
    boolean speakerOn = true, micMuted = false;
    /**
     * Set only after a successful join with a view listener present, so joinChannel will not join
     * twice in one call.
     */
    private boolean joined = false;
    private SnapshotCallback snapshotCallback;
    private AgoraAVChatControl avChatControl;
    /**
     * True while the pre-hangup recharge check waits. Both its timeout and its result check this
     * flag, so only the first of the two acts.
     */
    private boolean recharging = false;
    /**
     * endEvent, endEventSet and endHandled are guarded by this object's lock. The first
     * non-UNKNOWN reason recorded wins, and endHandled lets hangupCall run at most once until
     * prepareCall clears them.
     */
    private CallEndEvent endEvent = CallEndEvent.UNKNOWN;
    private boolean endEventSet = false;
    private boolean endHandled = false;
    float beautyGrind = 0.0f, beautyWhite = 0.0f, beautyRed = 0.0f, beautyThinFace = 0.0f, beautyBigEye = 0.0f;
    /**
     * Guards createFloatWindow against re-entry while it builds the window.
     */
    private boolean floatCreating = false;
    private AgoraAVChatFloatingView floatingView = null;
    private ConfirmDialog confirmDialog;
    private String peerNickname;
    private String peerAvatar;
    private boolean warningShown;
    private CheckListener checkListener;
    private String channelName;
    private String token;
    private String screenRtId;
    private int remoteUid;

    /** Told when an image check of the call has come back within the checked period. */
    public interface CheckListener {
        void onCheckFinished();
    }

    /**
     * Read under the same lock that setEndEvent writes under.
     */
    private synchronized int getEndEventValue() {
        return endEvent.getValue();
    }

    /**
     * The recharge check before hangup runs only for an active hangup of a connected call, for
     * account type 2, and only with a room id to check against.
     */
    private boolean shouldCheckRecharge(boolean isActiveHangup) {
        return isActiveHangup
                && isInCall()
                && UserSession.getInstance().getAccountType() == 2
                && !TextUtils.isEmpty(roomId);
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    private static AgoraAVChatManager instance;

    private AgoraAVChatManager() {}

    public static AgoraAVChatManager getInstance() {
        if (instance == null) {
            synchronized (AgoraAVChatManager.class) {
                if (instance == null) {
                    instance = new AgoraAVChatManager();
                }
            }
        }
        return instance;
    }

    /** Clears what the last call left behind (its end reason and summary). */
    public void prepareCall() {
        resetEndEvent();
        AgoraSummaryManager.getInstance().clearSummary();
    }

    /**
     * Fills the call from the server's check before anything joins. With a null imCheck, the
     * pricing fields, callExtra and roomId keep what reset left (0, empty or null), and userFlag
     * is dropped.
     */
    public void prepareCall(String peerAccount, int type, int from, ImCheckResponse.ImCheck imCheck, String userFlag, boolean needRecharge) {
        prepareCall();
        this.peerAccount = peerAccount;
        this.callType = type;
        // The from argument goes to floatState, not to callFrom.
        this.floatState = from;
        if (imCheck != null) {
            price = imCheck.getPrice();
            priceText = imCheck.getPrice_txt();
            income = imCheck.getIncome();
            myCoin = imCheck.get_mycoin();
            callExtra = userFlag;
            hangupMsg = imCheck.get_hangup_msg();
            roomId = imCheck.getRt_id();
            illegal = imCheck.getIllegal();
        }
        this.needRecharge = needRecharge;
        // nextInt(100) gives 0 to 99, so randomNum is 1 to 100. uniqueId is the user id, then the
        // date and time strings, then that number; for example, uid 42 and a draw of 6 give "42" +
        // date + time + "7".
        int randomNum = (new Random().nextInt(100)) + 1;
        long time = System.currentTimeMillis();
        String day = TimeUtil.getDateString(time)
                + TimeUtil.getTimeString(time);
        uniqueId = UserSession.getInstance().getUid() + day + randomNum;
    }

    /**
     * Reads the five beauty levels from the beauty_file store, each defaulting to 0.5 when not
     * stored.
     */
    private void loadBeautyConfig(Context context) {
        beautyPrefs = PreferenceStore.open(AppContext.get(), "beauty_file");
        beautyGrind = (float) beautyPrefs.getValue("beauty_grind", 0.5f);
        beautyWhite = (float) beautyPrefs.getValue("beauty_white", 0.5f);
        beautyRed = (float) beautyPrefs.getValue("beauty_red", 0.5f);
        beautyThinFace = (float) beautyPrefs.getValue("beauty_thin_face", 0.5f);
        beautyBigEye = (float) beautyPrefs.getValue("beauty_big_eye", 0.5f);
    }

    public AgoraAVChatState getState() {
        return state;
    }

    public long getCallStartTime() {
        return callStartTime;
    }

    public int getCallType() {
        return callType;
    }


    public String getUniqueId() {
        return uniqueId;
    }

    public void setMyCoin(int myCoin) {
        this.myCoin = myCoin;
    }

    public String getCallExtra() {
        return callExtra;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getPriceText() {
        return priceText;
    }

    /**
     * Does nothing when no activity is on top.
     */
    void openRechargePage() {
        BaseActivity activity = (BaseActivity) ActivityTracker.getTopActivity();
        if (activity != null) {
            AppRouter.openPayDialog();
        }
    }

    public String getPeerAccount() {
        return peerAccount;
    }

    public void showGiftDialog() {
        Analytics.event("analy_show_gift_dialog");
        if (viewListener != null) {
            viewListener.switchCamera();
        }
    }

    public String getRoomId() {
        return roomId;
    }

    void setMicMutedView(boolean isMicMuted) {
        if (viewListener != null) {
            viewListener.setMicMuted(isMicMuted);
        }
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * Created with the application context the first time; the same instance is returned every
     * time after.
     */
    public TextureView getSharedTextureView() {
        if (sharedTextureView == null) {
            sharedTextureView = RtcEngine.CreateTextureView(AppContext.get());
            Log.d("AgoraAVChatManager", "xdf surface texture: " + sharedTextureView.getSurfaceTexture());
        }
        return sharedTextureView;
    }

    /**
     * The callback is held until onSnapshotTaken answers it. With no view listener it is answered
     * at once with null.
     */
    public void takeSnapshot(SnapshotCallback callback) {
        Analytics.event("analy_chat_take_snap");
        this.snapshotCallback = callback;
        if (viewListener != null) {
            viewListener.onPeerJoined();
        } else {
            onSnapshotTaken(null);
        }
    }

    public int getCallFrom() {
        return callFrom;
    }

    /**
     * A pending one-shot callback takes the bitmap and is cleared. Only when none is pending does
     * the bitmap go to the call control.
     */
    public void onSnapshotTaken(Bitmap bitmap) {
        if (snapshotCallback != null) {
            snapshotCallback.onSnapshot(bitmap);
            snapshotCallback = null;
        } else if (avChatControl != null) {
            avChatControl.onSnapshotResult(bitmap);
        }
    }

    public int getFloatState() {
        return floatState;
    }

    public void updateMyCoin(int mycoin) {
        this.myCoin = mycoin;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getChatSource() {
        return chatSource;
    }

    public String getHangupMsg() {
        return hangupMsg;
    }

    /**
     * Hangs up with UNKNOWN, which setEndEvent ignores, so any reason recorded earlier is kept.
     * The recharge check never runs on this path.
     */
    public void hangupWithDefault(boolean isActiveHangup, String imReason, int imCode) {
        hangup(isActiveHangup, imReason, imCode, CallEndEvent.UNKNOWN);
    }

    /**
     * Only a local-user hangup during a connected call may be held back for the server's recharge
     * check. Every other reason ends the call at once through hangupCall.
     */
    public void hangup(boolean isActiveHangup, String imReason, int imCode, CallEndEvent event) {
        if (event == CallEndEvent.LOCAL_USER_HANGUP && shouldCheckRecharge(isActiveHangup)) {
            tryRechargeCheckBeforeHangup(isActiveHangup, imReason, imCode, event);
            return;
        }
        hangupCall(isActiveHangup, imReason, imCode, event);
    }

    public void setChatSource(String chatSource) {
        this.chatSource = chatSource;
    }

    public void setCallFrom(int callFrom) {
        this.callFrom = callFrom;
    }

    /**
     * Races the server's answer against a 1200 ms timer. Whichever comes first clears recharging,
     * and the other then returns. A null answer or a result of 1 hangs up; any other result shows
     * the confirm dialog instead. A second hangup is dropped while the check waits or the dialog
     * is up.
     */
    private void tryRechargeCheckBeforeHangup(boolean isActiveHangup, String imReason, int imCode, CallEndEvent event) {
        if (recharging || isDialogShowing()) {
            return;
        }
        recharging = true;
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!recharging) {
                    return;
                }
                recharging = false;
                hangupCall(isActiveHangup, imReason, imCode, event);
            }
        };
        RechargeHelper helper = new RechargeHelper();
        helper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse baseResponse) {
                if (!recharging) {
                    return;
                }
                DelayedTaskRunner.cancel(timeout);
                recharging = false;
                if (baseResponse != null && baseResponse.getResult() != 1) {
                    showHangupConfirm(baseResponse.getMsg(), isActiveHangup, imReason, imCode, event);
                    return;
                }
                hangupCall(isActiveHangup, imReason, imCode, event);
            }
        });
        // The recharging flag, not the order of these two steps, decides which side acts.
        helper.checkMissionBeforeHangup(roomId);
        DelayedTaskRunner.postDelayed(timeout, 1200);
    }

    private boolean isDialogShowing() {
        return confirmDialog != null && confirmDialog.isShowing();
    }

    /**
     * Hangs up at once when no live activity can host the dialog. Cancel only closes the dialog,
     * and the call goes on. The positive button hangs up with the same reason and event.
     */
    private void showHangupConfirm(String msg, final boolean isActiveHangup, final String imReason, final int imCode, final CallEndEvent event) {
        Activity activity = ActivityTracker.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            hangupCall(isActiveHangup, imReason, imCode, event);
            return;
        }
        // Closes any earlier dialog first, so only one is ever held in confirmDialog.
        dismissConfirmDialog();

        String message = TextUtils.isEmpty(msg) ? "确认挂断？" : msg;
        confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessage(message);
        // Neither back nor an outside touch closes it, so the user must pick one of the two
        // buttons.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setNegativeButton(CommonUtils.getString(R.string.cancel), v -> dismissConfirmDialog());
        confirmDialog.setPositiveButton(CommonUtils.getString(R.string.hangup), v -> {
            dismissConfirmDialog();
            hangupCall(isActiveHangup, imReason, imCode, event);
        });
        confirmDialog.show();
    }

    public boolean isAudioOnly() {
        // callType 1 is audio and 2 is video. Other values, such as the 0 that reset leaves, are
        // neither.
        return callType == 1;
    }

    public boolean isVideoCall() {
        return callType == 2;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public boolean isCurrentRoom(String ttId) {
        // False when either side is null, so no room matches after reset.
        return roomId != null && ttId != null && roomId.equals(ttId);
    }

    public boolean hasFloatingView() {
        return floatingView != null;
    }

    public AgoraAVChatFloatingView getFloatingView() {
        return floatingView;
    }

    public boolean isInCall() {
        return state == AgoraAVChatState.VIDEO || state == AgoraAVChatState.AUDIO;
    }

    /**
     * Records a reason only once per call. It is ignored once a reason is set or the end is
     * handled, and it ignores null or UNKNOWN. For example, onUserOffline sets PEER_DISCONNECTED,
     * and a later local hangup keeps that reason.
     */
    public synchronized void setEndEvent(CallEndEvent event) {
        if (endHandled || endEventSet || event == null || event == CallEndEvent.UNKNOWN) {
            return;
        }
        this.endEvent = event;
        this.endEventSet = true;
    }

    /**
     * Called only from prepareCall, so these flags carry through reset into the gap before the
     * next call, and a hangup in that gap does nothing.
     */
    private synchronized void resetEndEvent() {
        endEvent = CallEndEvent.UNKNOWN;
        endEventSet = false;
        endHandled = false;
    }

    void reportDuration() {
        // callStartTime is -1 after reset, so nothing is reported before the call connects. The
        // view gets whole seconds, the call control milliseconds.
        if (viewListener == null || callStartTime <= 0) {
            return;
        }
        long cost = System.currentTimeMillis() - callStartTime;
        viewListener.onDurationTick(cost / 1000);
        if (avChatControl != null) {
            avChatControl.onTimeUpdate(cost);
        }
    }

    public void setFloatingView(AgoraAVChatFloatingView floatingView) {
        this.floatingView = floatingView;

    }

    /**
     * Detaches the overlay from the window manager and drops the reference. Nothing happens when
     * no overlay is held.
     */
    public void removeFloatingView() {
        Analytics.event("analy_chart_float_window_remove");
        WindowManager windowManager = ((WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE));
        if (getFloatingView() != null) {
            if (windowManager != null) {
                windowManager.removeView(getFloatingView());
            }
            setFloatingView(null);
        }

    }

    /**
     * Unhooks the overlay's listener, removes the overlay, and reopens the full call screen with
     * from value 3. The channel and the call state are left as they are.
     */
    public void backFromFloatWindow() {
        Analytics.event("analy_chart_float_window_back");
        floatState = 3;
        if (viewListener != null) {
            viewListener.stopPreview();
            setViewListener(null);
        }
        removeFloatingView();
        int type = isVideoCall() ? AgoraAVChatType.VIDEO.getValue() : AgoraAVChatType.AUDIO.getValue();
        AVChatLauncher.launchCall(peerAccount, type, 3, null, AgoraAVChatManager.getInstance().getCallExtra());
    }

    /**
     * OUT_TO plays the ring and arms a 30 s no-answer timer (30 * 1000 ms). STOP silences the ring
     * and disarms that timer. NO_RESPONSE, which the timer fires, toasts and hangs up as a timeout
     * with code 23.
     */
    public void playRing(AgoraAVChatRing ring) {
        if (ring == AgoraAVChatRing.OUT_TO) {
            // play sound
            AVChatSoundPlayer.getInstance().playRingtone(AVChatSoundPlayer.RingerTypeEnum.RING);
            DelayedTaskRunner.postDelayed(noResponseTask, 30 * 1000);
        } else if (ring == AgoraAVChatRing.RING) {
            // ringing
            AVChatSoundPlayer.getInstance().playRingtone(AVChatSoundPlayer.RingerTypeEnum.RING);
        } else if (ring == AgoraAVChatRing.NO_RESPONSE) {
            CommonUtils.toast(R.string.avchat_call_no_response);
            Analytics.event("analy_chart_hungup_type", "noanswering");
            hangup(true, "超时", 23, CallEndEvent.TIMEOUT);
        } else if (ring == AgoraAVChatRing.STOP) {
            AVChatSoundPlayer.getInstance().stopRingtone();
            DelayedTaskRunner.cancel(noResponseTask);
        }
    }

    public void setSessionKey(String key) {
        sessionKey = key;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Posted through DelayedTaskRunner. It loads the beauty levels and hands the shared texture
     * view both to the view listener and to the camera manager as its local preview.
     */
    public void setupLocalVideo() {
        Log.d("vicq.", "xdf ChatManager onSetupLocalVideo " + viewListener);
        DelayedTaskRunner.post(new Runnable() {
            @Override
            public void run() {
                loadBeautyConfig(AppContext.get());
                localTextureView = getSharedTextureView();
                if (viewListener != null) {
                    viewListener.setRemoteView(localTextureView);
                }
                if (VicqApplication.getInstance().getCameraManager() != null) {
                    VicqApplication.getInstance().getCameraManager().setLocalPreview(localTextureView);
                }
            }
        });
    }

    public AVChatViewListener getViewListener() {
        return viewListener;
    }

    public void setViewListener(AVChatViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * Takes the engine from AgoraContext and registers rtcHandler. reset unregisters the handler
     * and drops the engine, so each call needs this again before joinChannel.
     */
    public void initEngine() {
        Log.d("AgoraAVChatManager", "initializeAgoraEngine");
        if (rtcEngine == null) {
            rtcEngine = AgoraContext.getInstance().rtcEngine();
        }
        AgoraContext.getInstance().addHandler(rtcHandler);
    }

    /**
     * Turns on audio and video, forces the speakerphone on, and asks for 840x480 at 15 fps in
     * fixed portrait. Does nothing without an engine.
     */
    public void configureVideoEncoder() {
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.enableVideo();
        rtcEngine.enableAudio();
        if (rtcEngine.isSpeakerphoneEnabled() == false) {
            rtcEngine.setEnableSpeakerphone(true);
        }
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_840x480, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    /**
     * The summary is saved only after the engine confirms the leave. A one-off handler is added
     * before leaveChannel so it cannot miss the callback; it removes itself and saves on the main
     * thread. If no callback comes within 10 s, the handler is removed and the summary is not
     * saved. Without an engine, the summary is saved at once.
     */
    private void leaveChannel() {
        AgoraSummaryManager.Summary endingSummary = summary;
        if (endingSummary != null && rtcEngine != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            IRtcEngineEventHandler leaveHandler = new IRtcEngineEventHandler() {
                @Override
                public void onLeaveChannel(RtcStats stats) {
                    handler.post(() -> {
                        // Inside this lambda, this is still the anonymous handler, since lambdas
                        // do not rebind this.
                        AgoraContext.getInstance().removeHandler(this);
                        AgoraSummaryManager.getInstance().saveSummary(endingSummary);
                    });
                }
            };
            AgoraContext.getInstance().addHandler(leaveHandler);
            handler.postDelayed(() -> AgoraContext.getInstance().removeHandler(leaveHandler), 10000);
        } else if (endingSummary != null) {
            AgoraSummaryManager.getInstance().saveSummary(endingSummary);
        }
        Log.d("AgoraAVChatManager", "xdf leave channel");
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
    }

    /**
     * The illegal flag from the server check, or from the answer check, counts only for video
     * calls.
     */
    public boolean needsIllegalCheck() {
        return isVideoCall() && illegal == 1;
    }

    /**
     * Only for video calls: feeds the engine from RtcVideoConsumer and publishes local video
     * unmuted.
     */
    private void configureVideoSource() {
        if (rtcEngine == null || !isVideoCall()) {
            return;
        }
        rtcEngine.setVideoSource(new RtcVideoConsumer());
        rtcEngine.enableLocalVideo(true);
        rtcEngine.muteLocalVideoStream(false);
    }

    /**
     * Needs initEngine first, as rtcEngine is used without a null check. Joins roomId as
     * broadcaster with the user id as uid and no token. The result is handled only with a view
     * listener attached. A result of 0 marks joined and, for an incoming call, arms a 5 s timer
     * that hangs up if the peer never arrives. A non-zero result hangs up as an RTC error with
     * code 251.
     */
    public void joinChannel() {
        Log.d("AgoraAVChatManager", "xdf join channel");
        if (!joined) {
            if (isVideoCall()) {
                configureVideoEncoder();
            }
            rtcEngine.leaveChannel();// 关闭其他通道
            configureVideoSource();
            rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            rtcEngine.enableLocalAudio(true);
            int rt = rtcEngine.joinChannel(null, roomId, "", UserSession.getInstance().getUid());
            Log.e("AgoraAVChatManager", "joinChannel:" + rt + ",rt_id:" + roomId);
            if (viewListener != null) {
                if (rt == 0) {
                    joined = true;
                    viewListener.setLocalVideoEnabled(true);
                    if (state == AgoraAVChatState.INCOMING_AUDIO_CALLING || state == AgoraAVChatState.INCOMING_VIDEO_CALLING) {
                        DelayedTaskRunner.postDelayed(joinTimeoutTask, 5000);
                    }
                } else {
                    CommonUtils.toast(R.string.other_party_hang_up);
                    Analytics.event("analy_chart_hungup_type", "other_hangup");
                    hangup(true, "加入频道失败", 251, CallEndEvent.RTC_ERROR);
                }
            }
        }
    }

    /**
     * Runs once per prepared call, through markEnded. A connected call asks the server for its
     * cost. A call still ringing or dialing is refused through refuseFastIM, always sent as AUDIO.
     * reset stops the camera only when the hangup was not active.
     */
    private void hangupCall(boolean isActiveHangup, String imReason, int imCode, CallEndEvent event) {
        if (!markEnded(event)) {
            return;
        }
        // Read after markEnded, so it holds the first reason recorded, which may differ from
        // event.
        int callEndEvent = getEndEventValue();
        if (isInCall()) {
            checkSessionCost(isActiveHangup, imReason, imCode, callEndEvent);
        } else if (isCallActive()) {
            new RechargeHelper().refuseFastIM(peerAccount, AgoraAVChatType.AUDIO, callExtra, 0, roomId, imReason, imCode);
        }
        if (viewListener != null) {
            viewListener.startPreview();
        }
        reset(!isActiveHangup);
    }

    /**
     * Records the reason before setting endHandled, since setEndEvent ignores everything once
     * endHandled is true.
     */
    private synchronized boolean markEnded(CallEndEvent event) {
        if (endHandled) {
            return false;
        }
        setEndEvent(event);
        endHandled = true;
        return true;
    }

    public boolean isCallActive() {
        return state != AgoraAVChatState.INVALID;
    }

    private void showToast(String msg) {
        try {
            RechargeToast.showRechargeToast(msg, 1).show();
        } catch (Exception e) {
            Logger.getInstance().error(e);
        }
    }

    /**
     * Creates the summary before reset runs, because leaveChannel reads the field to save it after
     * the leave. The server's answer then decides its fate. Null, or a result other than 1,
     * discards it with a toast. Result 1 retains it and shows the cost toast, through the retain
     * callback or at once when retainSummary returns false. The type sent is 3 for audio and 4
     * otherwise, and the active flag is 1 or 0.
     */
    private void checkSessionCost(boolean isActiveHangup, String imReason, int imCode, int callEndEvent) {
        summary = AgoraSummaryManager.getInstance().createSummary(roomId);
        final AgoraSummaryManager.Summary currentSummary = summary;
        RechargeHelper helper = new RechargeHelper();
        helper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse baseResponse) {
                if (baseResponse == null) {
                    AgoraSummaryManager.getInstance().discardSummary(currentSummary);
                    CommonUtils.toast(R.string.fail_to_net);
                    return;
                }
                ImCheckResponse response = (ImCheckResponse) baseResponse;
                if (response.getResult() == 1) {
                    if (!AgoraSummaryManager.getInstance().retainSummary(currentSummary,
                            () -> showToast(response.getMsg()))) {
                        showToast(response.getMsg());
                    }
                } else {
                    AgoraSummaryManager.getInstance().discardSummary(currentSummary);
                    CommonUtils.toast(baseResponse.getMsg());
                }
            }
        });

        helper.getSessionCost(peerAccount,
                isAudioOnly() ? 3 : 4,
                isActiveHangup ? 1 : 0,
                callExtra,
                roomId,
                imReason,
                imCode,
                callEndEvent);
    }

    /**
     * Runs only while a call is active. With needRecharge, the server decides. A result of 1
     * stores the new illegal flag and joins. -5 hangs up for low balance (code 24) and opens the
     * pay page. -10008 and other results hang up with code 25: -10008 also opens the pay page, and
     * the rest toast the server message. A null answer hangs up with code 29. Without
     * needRecharge, the call is refused as low balance at once.
     */
    public void checkBeforeAnswer() {
        if (isCallActive()) {
            if (needRecharge) {
                RechargeHelper helper = new RechargeHelper();
                helper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    @Override
                    public void result(HttpBaseResponse baseResponse) {
                        if (baseResponse == null) {
                            Analytics.event("analy_chart_hungup_type", "net_error");
                            hangup(true, "接口异常挂断", 29, CallEndEvent.RTC_ERROR);
                            CommonUtils.toast(R.string.fail_to_net);
                            return;
                        }
                        if (baseResponse.getResult() == 1) {
                            ImCheckResponse response = (ImCheckResponse) baseResponse;
                            illegal = response.getData().getIllegal();
                            joinChannel();
                        } else if (baseResponse.getResult() == -5) {
                            Analytics.event("analy_chart_hungup_type", "coin_less_-5");
                            hangup(true, "余额不足 无法接听", 24, CallEndEvent.INSUFFICIENT_BALANCE);
                            openRechargePage();
                        } else if (baseResponse.getResult() == -10008) {
                            Analytics.event("analy_chart_hungup_type", "coin_less_3min");
                            hangupWithDefault(true, "其他", 25);
                            openRechargePage();
                        } else {
                            Analytics.event("analy_chart_hungup_type", "coin_less_other");
                            hangupWithDefault(true, "其他", 25);
                            CommonUtils.toast(baseResponse.getMsg());
                        }
                    }
                });
                helper.receiveAVChat(peerAccount, AgoraAVChatType.typeOfValue(callType), callExtra, roomId);
            } else {
                hangup(true, "余额不足 无法接听", 24, CallEndEvent.INSUFFICIENT_BALANCE);
                Analytics.event("analy_chart_hungup_type", "showpay");
                openRechargePage();
            }
        }
    }

    public void release() {
        reset(true);
    }

    /**
     * Ends the call locally. It cancels the timers, leaves the channel, then clears the per-call
     * fields; clearRoom also stops camera capture. Peer name and avatar, session id and key, call
     * source, callFrom and the texture views survive.
     */
    public void reset(boolean clearRoom) {
        DelayedTaskRunner.cancel(joinTimeoutTask);
        playRing(AgoraAVChatRing.STOP);
        state = AgoraAVChatState.INVALID;
        if (avChatControl != null) {
            avChatControl.reset();
        }
        // Must run before summary and rtcEngine are cleared below, since leaveChannel needs both.
        if (!TextUtils.isEmpty(roomId)) {
            leaveChannel();
        }
        peerAccount = null;
        callType = 0;
        callExtra = null;
        price = 0;
        priceText = "";
        income = 0;
        callStartTime = -1;
        myCoin = 0;
        hangupMsg = null;
        roomId = null;
        summary = null;
        illegal = 0;
        needRecharge = false;
        floatState = 0;
        uniqueId = null;
        // Only the reference is dropped here; removeFloatingView is what detaches the overlay from
        // the window manager.
        floatingView = null;
        joined = false;
        recharging = false;
        dismissConfirmDialog();
        speakerOn = true;
        micMuted = false;
        if (clearRoom) {
            if (VicqApplication.getInstance().getCameraManager() != null) {
                Log.i("AgoraAVChatManager", "clear()" + floatState);
                VicqApplication.getInstance().getCameraManager().stopCapture();
            }
        }
        AgoraContext.getInstance().removeHandler(rtcHandler);
        rtcEngine = null;
        viewListener = null;
        floatCreating = false;
    }

    /**
     * Moves the call's view to a system overlay. The current listener stops previewing and is
     * unhooked first. A window is built only while connected, so outside a call the manager is
     * left with no listener.
     */
    public void createFloatWindow() {
        Log.d("AgoraAVChatManager", "xdf create float " + floatCreating + " listener " + viewListener);
        Analytics.event("analy_chart_float_window_add");
        if (floatCreating) {
            return;
        }
        floatCreating = true;
        if (viewListener != null) {
            viewListener.stopPreview();
            setViewListener(null);
        }
        if (isInCall()) {
            WindowManager windowManager = ((WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE));
            AgoraAVChatFloatingView floatingView = new AgoraAVChatFloatingView(AppContext.get());
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // This type needs the draw-over-other-apps permission. Without it addView throws, and
            // the catch below logs the error.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch-modal, so touches outside the small window reach the
            // apps below it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

            params.gravity = Gravity.LEFT | Gravity.TOP;

            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Starts at the stored horizontal position, on the top edge.
            params.x = (int) ScreenUtils.floatWindowX;
            params.y = 0;
            floatingView.setWindowLayoutParams(params);
            try {
                windowManager.addView(floatingView, params);
                this.floatingView = floatingView;
                setViewListener(floatingView.getAgoraAVChatStateListener());
                if (isVideoCall()) {
                    Log.d("AgoraAVChatManager", "xdf is video " + viewListener);
                    if (viewListener != null) {
                        viewListener.setRemoteView(localTextureView);
                        // Integer.valueOf throws on a non-numeric peer account. The catch below
                        // logs it, after the overlay has already been added and stored.
                        viewListener.setViewport(Integer.valueOf(peerAccount), 0, 0, 0);
                    }
                }
            } catch (Exception e) {
                Logger.getInstance().error(e);
            }
        }
        floatCreating = false;
    }

    /**
     * Entering AUDIO or VIDEO stamps the start time and posts a task that creates the call control
     * once and starts it with the illegal-check flag. Other states only change the field.
     */
    public void setState(AgoraAVChatState state) {
        this.state = state;
        if (state == AgoraAVChatState.AUDIO || state == AgoraAVChatState.VIDEO) {
            callStartTime = System.currentTimeMillis();
            DelayedTaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    if (avChatControl == null) {
                        avChatControl = new AgoraAVChatControl();
                    }
                    avChatControl.start(AgoraAVChatManager.getInstance(), needsIllegalCheck());
                }
            });
        }
    }

    /**
     * Asks for 16000 Hz mono recorded frames with 1024 samples per callback, about 64 ms of audio
     * each (1024 / 16000 = 0.064 s).
     */
    public void registerAudioObserver(IAudioFrameObserver audioFrameObserver) {
        if (rtcEngine != null) {
            rtcEngine.registerAudioFrameObserver(audioFrameObserver);
            rtcEngine.setRecordingAudioFrameParameters(16000, 1, 0, 1024);
        }
    }

    public void showBeautyDialog() {
        Analytics.event("analy_show_beauty_dialog");
        if (viewListener != null) {
            viewListener.setPreviewListener(emptyVideoInfo);
        }
    }

    private AgoraVideoInfo emptyVideoInfo = new AgoraVideoInfo() {
        @Override
        public void onVideoChanged(int videoCaptureWidth, int videoCaptureHeight, boolean isPortraitMode) {
        }
    };


    /**
     * Engine callbacks for the current call, added by initEngine and removed by reset.
     */
    private final IRtcEngineEventHandler rtcHandler = new IRtcEngineEventHandler() {

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            Log.e("AgoraAVChatManager", "onFirstRemoteVideoDecoded");
            if (isInCall() && viewListener != null) {
                viewListener.setViewport(uid, width, height, elapsed);

            }
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            Log.e("AgoraAVChatManager", "onFirstRemoteAudioFrame");
            if (isInCall() && viewListener != null) {
                viewListener.setVideoSize(uid, elapsed);
            }
        }


        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            Log.e("AgoraAVChatManager", "onUserMuteVideo");
            if (viewListener != null) {
                viewListener.onUserVideoState(uid, muted);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
        }

        // Promotes the call to AUDIO or VIDEO only for the expected peer (uid 1001 matches
        // peerAccount "1001"), and only once, because isInCall is true afterwards. It cancels the
        // join timeout, stops the ring, syncs speakerOn from the engine, applies the stored mute,
        // and sets up the local view for video.
        @Override
        public void onUserJoined(int uid, int elapsed) {
            Analytics.event("analy_chart_user_in", state + "");
            Log.e("AgoraAVChatManager", "onUserJoined:" + uid + ",callState=" + state);
            if (String.valueOf(uid).equals(peerAccount) && !isInCall()) {
                if (rtcEngine != null) {
                    DelayedTaskRunner.cancel(joinTimeoutTask);
                    // Any callType other than 1 becomes VIDEO.
                    if (AgoraAVChatManager.getInstance().isAudioOnly()) {
                        setState(AgoraAVChatState.AUDIO);
                    } else {
                        setState(AgoraAVChatState.VIDEO);
                    }
                    speakerOn = rtcEngine.isSpeakerphoneEnabled();
                    rtcEngine.muteLocalAudioStream(micMuted);
                    playRing(AgoraAVChatRing.STOP);
                    if (viewListener != null) {
                        viewListener.onStateChanged(state);
                    }
                    if (isVideoCall())
                        setupLocalVideo();
                }
            }

        }

        // Only records the reason; it does not end the call.
        @Override
        public void onUserOffline(int uid, int reason) {
            Log.e("AgoraAVChatManager", "onUserOffline " + uid + " reason " + reason);
            Analytics.event("analy_chart_failed", "user_offline");
            if (String.valueOf(uid).equals(peerAccount)) {
                setEndEvent(CallEndEvent.PEER_DISCONNECTED);
            }
        }

    };

    /**
     * The mute is stored only when an engine exists. onUserJoined applies the stored value again
     * on connect.
     */
    public void setMuteLocalAudio(boolean mute) {
        if (rtcEngine != null) {
            micMuted = mute;
            rtcEngine.muteLocalAudioStream(this.micMuted);
        }
    }

    public void setSpeakerphone(boolean enable) {
        if (rtcEngine != null) {
            speakerOn = enable;
            rtcEngine.setEnableSpeakerphone(enable);
        }
    }

    /**
     * Armed by joinChannel for incoming calls; cancelled when the peer joins and on reset.
     */
    private Runnable joinTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!isInCall()) {
                CommonUtils.toast(R.string.other_party_join_fail);
                Analytics.event("analy_chart_hungup_type", "connect_fail_other");
                hangup(true, "加入不了频道", 251, CallEndEvent.RTC_ERROR);
            }
        }
    };

    /**
     * Fires 30 s after OUT_TO unless STOP cancels it.
     */
    private Runnable noResponseTask = new Runnable() {
        @Override
        public void run() {
            playRing(AgoraAVChatRing.NO_RESPONSE);
        }
    };

    public void hangUp(boolean isActiveHangup, String imReason, int imCode) {
        hangupWithDefault(isActiveHangup, imReason, imCode);
    }

    public void hangUp(boolean isActiveHangup, String imReason, int imCode, CallEndEvent event) {
        hangup(isActiveHangup, imReason, imCode, event);
    }

    /** The peer's uid (the peer account). */
    public String getTargetUid() {
        return peerAccount;
    }

    public void setPeerUid(String uid) {
        this.peerAccount = uid;
    }

    public String getTargetNickname() {
        return peerNickname;
    }

    public void setPeerNickname(String nickname) {
        this.peerNickname = nickname;
    }

    public String getTargetAvatar() {
        return peerAvatar;
    }

    public void setPeerAvatar(String avatar) {
        this.peerAvatar = avatar;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    /** The current call's peer, or null when there is no call. */
    public String getCurrentChat() {
        return isCallActive() ? peerAccount : null;
    }

    /** Ends a call attempt that ran out of time. */
    public void cancelCall() {
        hangup(true, "超时", 23, CallEndEvent.TIMEOUT);
    }

    /** Pushes the current call time to the screen. */
    public void refreshCallState() {
        reportDuration();
    }

    public boolean isLocalVideoReady() {
        return localTextureView != null;
    }

    public TextureView getLocalView() {
        return localTextureView;
    }

    /** Whether the low-balance / check warning is up. */
    public boolean isWarningShown() {
        return warningShown;
    }

    /** Puts up or takes away the warning: the call screen's warning shade (its setMicMuted hook). */
    public void setWarningShown(boolean shown) {
        this.warningShown = shown;
        setMicMutedView(shown);
    }

    public CheckListener getCheckListener() {
        return checkListener;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    /** What the call screen last set for its channel, token, rt id and remote uid. */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setRtId(String rtId) {
        this.screenRtId = rtId;
    }

    public String getScreenRtId() {
        return screenRtId;
    }

    public void setRemoteUid(int remoteUid) {
        this.remoteUid = remoteUid;
    }

    public int getRemoteUid() {
        return remoteUid;
    }
}
