/*
 * Drives the full-screen audio and video call screen. It reads the AgoraAVChatManager singleton's
 * float state to show an outgoing, incoming or resumed call, and registers an AVChatViewAdapter so
 * manager events update AgoraAVChatUi on the main thread; the adapter's two ending callbacks
 * finish the screen. Incoming NIM messages from the current peer show chat text and gifts, while
 * system tips hang up or start per-second timers that share elapsedSeconds with the timer task
 * classes. Recorded microphone frames are copied and pushed to a lazily built Grok or Azure
 * recognizer while auto translation is on, and recognized text is throttled into the call info
 * panel. onStart fetches the speech key and translation settings, which set the translate icon,
 * mic state and recognizer language; gifts and VIP checks go through HTTP calls.
 */
package com.lanlarex.qy.agora.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.widget.toast.ToastCompat;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;
import com.tencent.effect.beautykit.TEBeautyKit;
import com.lanlarex.qy.VicqApplication;
import com.lanlarex.qy.agora.helper.AVChatFromType;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AVChatSoundPlayer;
import com.lanlarex.qy.agora.helper.AVChatViewAdapter;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatRing;
import com.lanlarex.qy.agora.helper.AgoraAVChatState;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.agora.helper.AzureSpeechRecognizer;
import com.lanlarex.qy.agora.helper.CallEndEvent;
import com.lanlarex.qy.agora.helper.GrokSpeechRecognizer;
import com.lanlarex.qy.agora.helper.StreamPusher;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.base.view.dialog.VipJoinDialog;
import com.lanlarex.qy.bean.CheckVipV2Bean;
import com.lanlarex.qy.bean.CheckVipV2DataBean;
import com.lanlarex.qy.bean.http.AzureSpeechKeyResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.msg.constant.ClubMsgSubTypeEnum;
import com.lanlarex.qy.msg.constant.ClubMsgTypeEnum;
import com.lanlarex.qy.msg.session.extension.GiftAttachment;
import com.lanlarex.qy.msg.session.extension.SystemTipsAttachment;
import com.lanlarex.qy.view.video.AgoraVideoInfo;

import app.avchat.ui.AgoraAVChatUi;
import app.avchat.ui.ChatMessagePanel;
import app.ui.BeautyPopupWindow;
import call.AudioCallMode;
import dd.AppContext;
import gift.CacheCleaner;
import gift.GiftConfirmDialog;
import locale.ContextWrapperFactory;
import app.route.AppRouter;
import session.UserSession;

import com.gyf.immersionbar.ImmersionBar;

import io.agora.capture.video.camera.CameraManager;
import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.audio.AudioParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import live.vicq.beauty.BeautyManager;

import kotlin.Unit;

import analytics.Analytics;

import callback.StreamConfig;

public class AgoraAVChatActivity extends BaseActivity implements GiftDialog.GiftItemClickListener {
    /**
     * Set true in onCreate and false in onDestroy, so it mirrors whether an instance sits between
     * those two callbacks.
     */
    public static boolean isActive = false;
    /**
     * Read when the call ends, both in the adapter's ending callbacks and on balance-timer expiry;
     * when true, CallEndActivity is started before this screen finishes.
     */
    public static boolean showCallEndPage;
    public static String sessionTag;
    public static boolean debugFlag = false;
    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
    }
    AgoraAVChatUi chatUI;
    private GiftDialog giftDialog;
    private ConfirmDialog dialog;
    /**
     * Countdown length in seconds from AudioCallMode, assigned at the end of onCreate. The balance
     * check started with last=true and the timeout task compare elapsedSeconds against it. It
     * stays 0 if onCreate returns early.
     */
    int sessionMode = 0;
    /**
     * Volatile because feedAudioToSpeech reads these three on the audio callback thread, while
     * HTTP callbacks and lifecycle methods replace them.
     */
    private volatile String speechProvider = null;
    private volatile String speechKey = null;
    private volatile StreamPusher speechRecognizer = null;
    /**
     * Language handed to the recognizer and compared with its stream id; null means no recognizer
     * is built. setTranslateLang overwrites this default.
     */
    private String speechLang = "zh-CN";
    /**
     * Format values given to each new recognizer: the channel count here and the sample rate in Hz
     * below.
     */
    private int speechChannels = 1;
    private int speechSampleRate = 16000;
    /**
     * Sentence currently being built from partial recognition results. It is cleared after a final
     * result, so the next result starts a new sentence with a fresh timestamp.
     */
    private ChatMessagePanel.ExtraData lastSentence = null;
    /**
     * Time of the last text pushed to the UI, used to limit partial results to one per second.
     */
    private long lastSendTime = 0;
    private boolean waitingForConnect = true;
    /**
     * Set true by any onStateChanged report and false on every teardown path. fetchSpeechKey uses
     * it to decide whether to show the VIP notice and whether to touch the mic.
     */
    private boolean connected = false;
    private TextView vipMsgView = null;
    private AVChatViewAdapter avChatListener;
    /**
     * Taken from the key response's guest value and used as the chatUI background. It is cleared
     * when translation is manual or closed.
     */
    private String translationTarget = null;
    /**
     * While true, recorded audio is fed to the recognizer, and once the call is connected the mic
     * is disabled in the UI.
     */
    private boolean autoTranslate = false;
    /**
     * Mirrors the server-side translation switch. toggleAutoTranslate sends the opposite of this
     * value and flips it only on success.
     */
    private boolean translateEnabled = false;
    private int translateMode = 0; // 0 无状态 1 自动模式 2 手动模式
    private ImageView translateIconView;
    private TextView translateLabelView;
    private CameraManager cameraManager;
    /**
     * Asks the server to flip auto voice translation for the current peer: status 2 is sent while
     * enabled and status 1 while disabled. Local state changes only on a result of 1; any other
     * result, or a network failure, leaves the icon, autoTranslate and translateEnabled as they
     * were. Turning translation off also releases the recognizer, so no further frames are pushed.
     */
    private void toggleAutoTranslate() {
        HashMap map = CommonUtils.newParamMap();
        map.put("tuid", AgoraAVChatManager.getInstance().getPeerAccount());
        if (translateEnabled) {
            map.put("status", "2");
        } else {
            map.put("status", "1");
        }
        HttpRestClient.get(ApiUrls.getUrl("/user/setAutoVoiceTran"), new RequestParams(map), new TypedJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(Object result) {
                // The typed handler delivers a plain Object; it is cast and forwarded to the typed
                // overload below.
                onSuccess((HttpBaseResponse) result);
            }

            public void onSuccess(HttpBaseResponse data) {
                if (data.getResult() == 1) {
                    if (translateEnabled) {
                        translateIconView.setImageResource(R.drawable.off);
                        autoTranslate = false;
                        releaseSpeech();
                    } else {
                        translateIconView.setImageResource(R.drawable.on);
                        autoTranslate = true;
                    }
                    // Flipped after the branches, so each branch above still reads the old value.
                    translateEnabled = !translateEnabled;
                }
            }
        });
    }

    public void onTranslateStateChanged(boolean enabled) {

    }

    /**
     * Applies the manager's float state to this screen. Value 1 joins the channel and shows an
     * outgoing call with the outbound ring, 0 shows an incoming call with the ringtone, and 3
     * reattaches to a call already running. Other values, or a null chatUI, change nothing. The
     * manager state and the UI state are set as a pair so both agree. It is called from onCreate
     * once chatUI exists, and again from onNewIntent.
     */
    private void dispatchCallState() {
        int checkSource = AgoraAVChatManager.getInstance().getFloatState();
        Log.d("app.", "dev checkSource " + checkSource + " ui " + chatUI);
        switch (checkSource) {
            case 1: {
                if (chatUI != null) {
                    // The listener is registered before joinChannel, so callbacks raised by
                    // joining already find this screen's adapter.
                    AgoraAVChatManager.getInstance().setViewListener(avChatListener);
                    AgoraAVChatManager.getInstance().joinChannel();
                    if (AgoraAVChatManager.getInstance().isAudioOnly()) {
                        AgoraAVChatManager.getInstance().setState(AgoraAVChatState.OUTGOING_AUDIO_CALLING);
                        chatUI.onCallStateChanged(AgoraAVChatState.OUTGOING_AUDIO_CALLING);
                    } else {
                        AgoraAVChatManager.getInstance().setState(AgoraAVChatState.OUTGOING_VIDEO_CALLING);
                        chatUI.onCallStateChanged(AgoraAVChatState.OUTGOING_VIDEO_CALLING);
                    }
                    // Calls whose parsed source is Mission start without the outbound ring.
                    if (AVChatLauncher.parseChatSource(AgoraAVChatManager.getInstance().getChatSource()) != AVChatFromType.Mission) {
                        AgoraAVChatManager.getInstance().playRing(AgoraAVChatRing.OUT_TO);
                    }
                }
                break;
            }
            case 0: {
                if (chatUI != null) {
                    // Call type 100 is shown as an incoming video call with the ring. This path
                    // does not register the view listener and does not check the chat source.
                    if (AgoraAVChatManager.getInstance().getCallType() == 100) {
                        AgoraAVChatManager.getInstance().setState(AgoraAVChatState.INCOMING_VIDEO_CALLING);
                        chatUI.onCallStateChanged(AgoraAVChatState.INCOMING_VIDEO_CALLING);
                        AgoraAVChatManager.getInstance().playRing(AgoraAVChatRing.RING);
                    } else {
                        AgoraAVChatManager.getInstance().setViewListener(avChatListener);
                        if (AgoraAVChatManager.getInstance().isAudioOnly()) {
                            AgoraAVChatManager.getInstance().setState(AgoraAVChatState.INCOMING_AUDIO_CALLING);
                            chatUI.onCallStateChanged(AgoraAVChatState.INCOMING_AUDIO_CALLING);
                        } else {
                            AgoraAVChatManager.getInstance().setState(AgoraAVChatState.INCOMING_VIDEO_CALLING);
                            chatUI.onCallStateChanged(AgoraAVChatState.INCOMING_VIDEO_CALLING);
                        }
                        if (AVChatLauncher.parseChatSource(AgoraAVChatManager.getInstance().getChatSource()) != AVChatFromType.Mission) {
                            AgoraAVChatManager.getInstance().playRing(AgoraAVChatRing.RING);
                        }
                    }
                }
                break;
            }
            // Restores a call already in progress: the listener is reattached, the manager's
            // current state is replayed to the UI, and the local view is remounted if it is ready.
            case 3: {
                Log.d("app.", "dev ChatActivity setupLocalVideo " + chatUI);
                if (chatUI != null) {
                    AgoraAVChatManager.getInstance().setViewListener(avChatListener);
                    chatUI.onCallStateChanged(AgoraAVChatManager.getInstance().getState());
                    Log.d("app.", "dev ChatActivity setupLocalVideo " + AgoraAVChatManager.getInstance().isLocalVideoReady());
                    if (AgoraAVChatManager.getInstance().isLocalVideoReady()) {
                        chatUI.setupLocalVideo(AgoraAVChatManager.getInstance().getLocalView());
                        // Integer.valueOf needs the peer account to be a decimal number; a
                        // non-numeric value throws NumberFormatException.
                        chatUI.setVideoMode(Integer.valueOf(AgoraAVChatManager.getInstance().getPeerAccount()));
                    }
                }


            }
            break;
        }
    }


    /**
     * Last successful key response. The translate click handler and onStateChanged read its VIP
     * and isOpen flags.
     */
    private AzureSpeechKeyResponse speechKeyResponse;
    /**
     * When it holds data, a translate click from a non-VIP shows this dialog data instead of
     * calling checkVip.
     */
    private CheckVipV2DataBean vipData;
    /**
     * Shared by startTimeout and startBalanceCheck, so starting either one cancels the other.
     */
    private Timer callTimer;
    /**
     * Seconds counted by the current timer task. It is incremented on the Timer thread, compared
     * on the main thread, and reset to 0 by stopTimer.
     */
    int elapsedSeconds;

    /**
     * Fetches speech credentials and translation settings for the current language and peer. It is
     * called from onStart, so each return to the foreground refreshes them. A result of 1 picks
     * the key by provider, sets translateMode, autoTranslate and speechLang, and updates the
     * translate icon, VIP notice and mic; other results change nothing, and a failure only shows a
     * toast. It needs the views looked up in onCreate.
     */
    private void fetchSpeechKey() {
        Log.d("AgoraAVChatActivity", "dev fetching speech key...");
        HashMap map = CommonUtils.newParamMap();
        map.put("lang", ContextWrapperFactory.getInstance().getLanguage());
        map.put("tuid", AgoraAVChatManager.getInstance().getPeerAccount());
        HttpRestClient.get(ApiUrls.getUrl("/open/getSubscriptionKey"), new RequestParams(map), new TypedJsonResponseHandler(AzureSpeechKeyResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(Object result) {
                onSuccess((AzureSpeechKeyResponse) result);
            }

            public void onSuccess(AzureSpeechKeyResponse data) {
                Log.d("AgoraAVChatActivity", "dev fetch key response: " + data.getResult());
                if (data.getResult() == 1) {
                    speechKeyResponse = data;
                    translationTarget = data.getData().getGuest();
                    String provider = data.getData().getProvider();
                    // Provider grok uses the Grok key; any other provider, including null, uses
                    // the default key.
                    String key = "grok".equals(provider)
                        ? data.getData().getGrokKey()
                        : data.getData().getKey();
                    // A changed provider or key drops the current recognizer, so the next audio
                    // frame builds one with the new credentials. An unchanged pair keeps the
                    // running recognizer.
                    if (!TextUtils.equals(speechProvider, provider) ||
                            !TextUtils.equals(speechKey, key)) {
                        releaseSpeech();
                    }
                    speechProvider = provider;
                    speechKey = key;
                    Log.d("AgoraAVChatActivity", "dev valid key |" + data.getData().getLang() + " open " + data.getData().getIsOpen() + " auto " + data.getData().getIsAutoTran() + " provider " + speechProvider);
                    // isOpen 1 turns translation on; isAutoTran then chooses auto mode 1 or manual
                    // mode 2.
                    if (data.getData().getIsOpen() == 1) {
                        translateEnabled = true;
                        // 开了翻译功能
                        if (data.getData().getIsAutoTran() == 1) {
                            // 自动翻译
                            translateMode = 1;
                            translateIconView.setImageResource(R.drawable.on);
                            // The VIP notice shows only while the call is not yet connected.
                            vipMsgView.setVisibility(connected ? View.GONE : View.VISIBLE);
                            // User type 2 gets the host text and auto translation without a VIP
                            // check. Other users need isVip; non-VIPs fall back to mode 0 with the
                            // translate icon and label hidden.
                            if (UserSession.getInstance().getUserType() == 2) {
                                vipMsgView.setText(Html.fromHtml(data.getData().getHost()));
                                autoTranslate = true;
                            } else {
                                // 是否vip
                                if (data.getData().isVip()) {
                                    vipMsgView.setText(Html.fromHtml(data.getData().getVip()));
                                    autoTranslate = true;

                                } else {
                                    translateMode = 0;
                                    vipMsgView.setText(Html.fromHtml(data.getData().getGuest()));
                                    autoTranslate = false;
                                    translateIconView.setVisibility(View.GONE);
                                    translateLabelView.setVisibility(View.GONE);
                                }
                            }
                            // With autoTranslate false, this sets speechLang to null, which stops
                            // feedAudioToSpeech from building a recognizer.
                            setTranslateLang(autoTranslate, data.getData().getLang());
                        } else {
                            // 手动翻译
                            translateMode = 2;
                            vipMsgView.setVisibility(View.GONE);
                            translateEnabled = false;
                            autoTranslate = false;
                            translationTarget = null;
                        }
                    } else {
                        // Translation closed: key and provider are cleared so feedAudioToSpeech
                        // drops every frame, and the recognizer is released.
                        vipMsgView.setVisibility(View.GONE);
                        autoTranslate = false;
                        translationTarget = null;
                        speechKey = null;
                        speechProvider = null;
                        releaseSpeech();
                    }
                    // A background is set only when a translation target survived the branches
                    // above, which happens in auto mode. The mic is switched here only after the
                    // call is connected; before that, onStateChanged applies the same rule when
                    // the connection arrives.
                    if (chatUI != null) {
                        if (!TextUtils.isEmpty(translationTarget)) {
                            chatUI.setBackground(translationTarget);
                        }
                        if (connected) {
                            chatUI.setMicEnabled(!autoTranslate);
                        }
                    }
                }
            }
        });
    }
    /**
     * Builds the adapter that the manager calls with call events; dispatchCallState registers it.
     * Both ending callbacks mark the call disconnected, release the recognizer, optionally open
     * CallEndActivity, and finish. UI changes go through runOnUiThread, so chatUI is touched on
     * the main thread whichever thread the manager calls from.
     */
    private void initCallListener() {
        avChatListener = new AVChatViewAdapter() {
            @Override
            public void startPreview() {
                Analytics.logEvent("analy_chart_hungup");
                connected = false;
                releaseSpeech();
                if (showCallEndPage) {
                    startCallEndActivity();
                }
                AgoraAVChatActivity.this.finish();
            }

            @Override
            public void stopPreview() {
                connected = false;
                releaseSpeech();
                chatUI.release();
                if (showCallEndPage) {
                    startCallEndActivity();
                }
                AgoraAVChatActivity.this.finish();
            }

            @Override
            public void setLocalVideoEnabled(boolean enabled) {
                Analytics.logEventValue("analy_chart_join_channel", enabled + "");
            }

            @Override
            public void onStateChanged(final AgoraAVChatState state) {
                Analytics.logEventValue("analy_chart_video_sucess", state.name() + ":" + state.getValue());
                AgoraAVChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.logEventValue("analy_chart_video_state", state.name() + ":" + state.getValue());
                        chatUI.onCallStateChanged(state);
                        connected = true;
                        waitingForConnect = false;
                        if (vipMsgView != null) {
                            vipMsgView.setVisibility(View.GONE);
                        }
                        if (toast != null) {
                            toast.cancel();
                        }
                        chatUI.setMicEnabled(!autoTranslate);
                        // Mode 1 shows the icon on and mode 2 shows it off. Mode 0 shows it off
                        // only when the last key response had translation open.
                        if (translateMode == 1) {
                            translateIconView.setImageResource(R.drawable.on);
                            translateIconView.setVisibility(View.VISIBLE);
                            translateLabelView.setVisibility(View.VISIBLE);
                        } else if (translateMode == 2) {
                            translateIconView.setImageResource(R.drawable.off);
                            translateIconView.setVisibility(View.VISIBLE);
                            translateLabelView.setVisibility(View.VISIBLE);
                        } else {
                            if (speechKeyResponse != null && speechKeyResponse.getData() != null && speechKeyResponse.getData().getIsOpen() == 1) {
                                translateIconView.setImageResource(R.drawable.off);
                                translateIconView.setVisibility(View.VISIBLE);
                                translateLabelView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            @Override
            public void onCallConnected() {
                Analytics.logEvent("analy_chat_relate_yellow");
                AgoraAVChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatUI.pauseVideo();
                    }
                });
            }

            @Override
            public void onPeerJoined() {
                Analytics.logEvent("analy_chart_take_snap");
                AgoraAVChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatUI.stopVideoView();
                    }
                });
            }

            // Only videoMode reaches the UI; the view size and stream type are ignored.
            @Override
            public void setViewport(final int videoMode, final int viewWidth, final int viewHeight, int streamType) {
                Analytics.logEvent("analy_chart_video_remote_setup");
                AgoraAVChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatUI.setVideoMode(videoMode);
                    }
                });
            }

            @Override
            public void setVideoSize(int frameWidth, int frameHeight) {
            }

            @Override
            public void setMicMuted(boolean state) {
                AgoraAVChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatUI.setShadowVisible(state);
                    }
                });
            }

            // The texture supplied here is mounted through chatUI.setupLocalVideo.
            @Override
            public void setRemoteView(final TextureView texture) {
                Analytics.logEvent("analy_chart_video_local_setup");
                AgoraAVChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("app.", "dev ChatUI render " + texture);
                        chatUI.setupLocalVideo(texture);
                    }
                });
            }

            @Override
            public void onUserVideoState(final int uid, final boolean state) {
                AgoraAVChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatUI.setVideoState(uid, state);
                    }
                });
            }

            @Override
            public void onDurationTick(final long time) {
                AgoraAVChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatUI.onTimeChanged(time);
                    }
                });
            }

            // Opens the beauty panel, creating the popup once from BeautyManager's kit. Without a
            // kit, a toast is shown and beautyPopup stays null, so the next call tries again.
            @Override
            public void setPreviewListener(AgoraVideoInfo info) {
                Analytics.logEvent("analy_chart_beauty_show");
                AgoraAVChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (beautyPopup == null) {
                            TEBeautyKit kit = BeautyManager.getInstance().getBeautyKit();
                            if (kit != null) {
                                beautyPopup = new BeautyPopupWindow(AgoraAVChatActivity.this, kit);
                            } else {
                                Toast.makeText(AgoraAVChatActivity.this, "Error: No beauty kit", Toast.LENGTH_LONG).show();
                            }
                        }
                        if (beautyPopup != null) {
                            beautyPopup.showAtLocation(AgoraAVChatActivity.this.<View>findViewById(R.id.agora_chat_video_beauty), Gravity.BOTTOM, 0, 0);
                        }
                    }
                });
            }

            // This callback opens the gift dialog.
            @Override
            public void switchCamera() {
                Analytics.logEvent("analy_chart_gift_show");
                AgoraAVChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGiftDialog();
                    }
                });
            }


        };
    }

    /**
     * Starts capture on the application's shared CameraManager. Within this class it is called
     * only after camera and mic permission are granted for a video call.
     */
    private void initVideoManager() {
        Log.d("AgoraAVChatActivity", "dev initVideoManager");
        cameraManager = VicqApplication.getInstance().getCameraManager();
        if (cameraManager != null) {
            cameraManager.startCapture();
        }
    }

    /**
     * Detaches the recognizer before releasing it, so a later feedAudioToSpeech sees null and
     * builds a new one. Because both methods synchronize on the activity, a release cannot
     * interleave with a push.
     */
    private synchronized void releaseSpeech() {
        StreamPusher old = speechRecognizer;
        speechRecognizer = null;
        if (old != null) {
            old.release();
        }
    }


    /**
     * Receives incoming NIM messages and handles each one on the main thread. System tips whose
     * tuid is the current peer can end or extend the call. Other messages from the peer's session
     * show chat text or gifts.
     */
    Observer messageObserver = new Observer<List<IMMessage>>() {

        @Override
        public void onEvent(List<IMMessage> list) {

            if (list != null && !list.isEmpty()) {
                for (final IMMessage message : list) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ClubMsgTypeEnum.getClubMsgTypeEnum(message) == ClubMsgTypeEnum.custom_system_tips) {
                                SystemTipsAttachment customAttachment = (SystemTipsAttachment) message.getAttachment();
                                // tuid is turned into a string to compare with the peer account;
                                // tips for any other peer are ignored.
                                if (AgoraAVChatManager.getInstance().getPeerAccount() != null && AgoraAVChatManager.getInstance().getPeerAccount().equals("" + customAttachment.getTuid())) {
                                    if (customAttachment.getTipsType() == 203) {
                                        Log.e("system", "system 后台提示 挂断  Rt_id  " + customAttachment.getRt_id());
                                        // Type 203 acts only when its rt_id matches the current
                                        // room; tips for another room are ignored.
                                        if (AgoraAVChatManager.getInstance().isCurrentRoom(customAttachment.getRt_id())) {

                                            Analytics.logEventValue("analy_chart_hungup_type", "system");
                                            // Codes 14 and 151 hang up with their own end events.
                                            // Codes 11, 12 and 16 report 11 for user type 1 and 12
                                            // otherwise. Unlisted codes hang up as SYSTEM_ENDED.
                                            // Every hangup in this block is followed by the tip's
                                            // message as a toast.
                                            if (customAttachment.getCode() == 14) {
                                                AgoraAVChatManager.getInstance().hangup(true, "接通 余额不足", 14, CallEndEvent.INSUFFICIENT_BALANCE);
                                            } else if (customAttachment.getCode() == 151) {
                                                AgoraAVChatManager.getInstance().hangup(true, "接通 涉黄 挂断", 151, CallEndEvent.MODERATION_ENDED);
                                            } else if (customAttachment.getCode() == 11 || customAttachment.getCode() == 12 || customAttachment.getCode() == 16) {
                                                AgoraAVChatManager.getInstance().hangup(true, "接通 挂断", UserSession.getInstance().getUserType() == 1 ? 11 : 12, CallEndEvent.PEER_DISCONNECTED);
                                            } else if (customAttachment.getCode() == 17) {
                                                chatUI.setShadowVisible(true);
                                                startBalanceCheck(true);
                                                AppRouter.openRecharge();
                                                return;
                                            } else if (customAttachment.getCode() == 18) {
                                                if (customAttachment.getCodeExt() == 1) {
                                                    AgoraAVChatActivity.this.startTimeout(sessionMode);
                                                    return;
                                                } else {
                                                    AgoraAVChatManager.getInstance().hangup(true, "接通 挂断", UserSession.getInstance().getUserType() == 1 ? 11 : 12, CallEndEvent.PEER_DISCONNECTED);
                                                }
                                            } else {
                                                AgoraAVChatManager.getInstance().hangup(true, "接通 挂断", UserSession.getInstance().getUserType() == 1 ? 11 : 12, CallEndEvent.SYSTEM_ENDED);
                                            }

                                            CommonUtils.showToast(customAttachment.getMsg());

                                            return;
                                        }

                                    } else if (customAttachment.getTipsType() == 205) {
                                        lastTipsMessage = customAttachment.getMsg();
                                    }
                                }
                            } else if (message.getSessionId() != null && message.getSessionId().equals(AgoraAVChatManager.getInstance().getPeerAccount())) {

                                if (ClubMsgTypeEnum.getClubMsgTypeEnum(message) == ClubMsgTypeEnum.text) {
                                    if (message.getSubtype() == ClubMsgSubTypeEnum.video_im_chat.getValue() || message.getSubtype() == ClubMsgSubTypeEnum.video_im_update.getValue()) {
                                        chatUI.onIMMessage(message);
                                    }
                                }

                                if (ClubMsgTypeEnum.getClubMsgTypeEnum(message) == ClubMsgTypeEnum.custom_gift || ClubMsgTypeEnum.getClubMsgTypeEnum(message) == ClubMsgTypeEnum.custom_dynamic_gift) {
                                    GiftAttachment customAttachment = (GiftAttachment) message.getAttachment();
                                    // Gift messages without a gift id are not shown.
                                    if (customAttachment.getGiftID() != null) {
                                        chatUI.showGift(message.getFromAccount(), customAttachment.getFromAppFace(), customAttachment.getToAppFace(), customAttachment.getFromNickName(), customAttachment.getGiftID(), customAttachment.getGiftName(), customAttachment.getGiftNum(), customAttachment.getWinCoin(), customAttachment.getSupergift(), customAttachment.getSvgaurl(), customAttachment.getEffect());
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    };
    private String lastTipsMessage;

    /**
     * Overridden without calling super, so the back key does not close the call screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check keeps the same instance from being registered twice with RxBus.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        isActive = true;


        AgoraAVChatManager.getInstance().initEngine();
        // Taps recorded audio: each frame is copied and passed to feedAudioToSpeech on whichever
        // thread the engine calls it. The other callbacks do nothing.
        AgoraAVChatManager.getInstance().registerAudioObserver(new IAudioFrameObserver() {

            @Override
            public AudioParams getRecordAudioParams() {
                return null;
            }
            @Override
            public boolean onRecordFrame(io.agora.rtc.AudioFrame audioFrame) {
                // Buffer size is bytes per sample times samples times channels. For example, 2
                // bytes × 160 samples × 1 channel gives 320 bytes.
                byte[] buff = new byte[audioFrame.bytesPerSample * audioFrame.numOfSamples * audioFrame.channels];
                // rewind makes the copy start at the frame's first byte, whatever position the
                // buffer was left at.
                audioFrame.samples.rewind();
                audioFrame.samples.get(buff);
                feedAudioToSpeech(buff);
                return false;
            }

            @Override
            public boolean onPlaybackFrame(io.agora.rtc.AudioFrame audioFrame) {
                return false;
            }

            @Override
            public boolean onMixedFrame(io.agora.rtc.AudioFrame audioFrame) {
                return false;
            }

            @Override
            public boolean onPlaybackFrameBeforeMixing(io.agora.rtc.AudioFrame audioFrame, int i) {
                return false;
            }

            @Override
            public int getObservedAudioFramePosition() {
                return 2;
            }

            @Override
            public boolean isMultipleChannelFrameWanted() {
                return false;
            }

            @Override
            public boolean onPlaybackFrameBeforeMixingEx(io.agora.rtc.AudioFrame audioFrame, int i, String s) {
                return false;
            }

            @Override
            public AudioParams getMixedAudioParams() {
                return null;
            }

            @Override
            public AudioParams getPlaybackAudioParams() {
                return null;
            }
        });
        Log.d("AgoraAVChatActivity", "dev initVideoManager onCreate " + isActive);
        try {


            // A positive screenshot flag in the app config sets FLAG_SECURE, which blocks
            // screenshots and screen recording of this window.
            if (com.lanlarex.qy.common.constant.AppConfig2.getInstance().getConfig().getScreenshot_flg() > 0)
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

            initCallListener();
            Analytics.logEventValue("analy_start_chart_page", AgoraAVChatManager.getInstance().getCallType() + "");
            // Video calls request camera and mic and start capture on success. Other call types
            // request only the mic and just log success. On denial, a dialog offers the settings
            // screen or cancel, and cancel hangs up with code 252. If the dialog cannot be shown,
            // the call is hung up at once.
            if (AgoraAVChatManager.getInstance().getCallType() == AgoraAVChatType.VIDEO.getValue()) {
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int requestCode, List grantPermissions) {
                        Analytics.logEvent("analy_video_permission_allow");
                        Log.d("AgoraAVChatActivity", "dev initVideoManager from perm");
                        initVideoManager();
                    }

                    @Override
                    public void onFailed(int requestCode, List deniedPermissions) {
                        Log.d("AgoraAVChatActivity", "dev initVideoManager perm failed");
                        try {
                            Analytics.logEventValue("analy_video_permission_deny", "1");
                            new androidx.appcompat.app.AlertDialog.Builder(AgoraAVChatActivity.this).setMessage(R.string.permission_open_by_hand).setPositiveButton(R.string.go_to_setting, (d, w) -> com.yanzhenjie.permission.AndPermission.with(AgoraAVChatActivity.this).runtime().setting().start(100)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Analytics.logEventValue("analy_video_permission_deny", "2");

                                    Analytics.logEventValue("analy_chart_hungup_type", "video_permission_deny");
                                    AgoraAVChatManager.getInstance().hangup(true, "没有权限，挂断", 252, CallEndEvent.PERMISSION_DENIED);
                                }
                            }).show();
                        } catch (Exception e) {
                            Analytics.logEventValue("analy_video_permission_deny", "3");

                            CommonUtils.showToastRes(R.string.permission_open_by_hand);
                            Analytics.logEventValue("analy_chart_hungup_type", "video_permission_exception");
                            AgoraAVChatManager.getInstance().hangup(true, "没有权限，挂断", 252, CallEndEvent.PERMISSION_DENIED);
                        }
                    }
                }).checkPermission(this, 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            } else {
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int requestCode, List grantPermissions) {
                        Analytics.logEvent("analy_audio_permission_allow");
                    }

                    @Override
                    public void onFailed(int requestCode, List deniedPermissions) {
                        try {
                            Analytics.logEventValue("analy_audio_permission_deny", "1");
                            new androidx.appcompat.app.AlertDialog.Builder(AgoraAVChatActivity.this).setMessage(R.string.permission_open_by_hand).setPositiveButton(R.string.go_to_setting, (d, w) -> com.yanzhenjie.permission.AndPermission.with(AgoraAVChatActivity.this).runtime().setting().start(100)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Analytics.logEventValue("analy_audio_permission_deny", "2");
                                    Analytics.logEventValue("analy_chart_hungup_type", "audio_permission_deny");
                                    AgoraAVChatManager.getInstance().hangup(true, "没有权限，挂断", 252, CallEndEvent.PERMISSION_DENIED);
                                }
                            }).show();
                        } catch (Exception e) {
                            Analytics.logEventValue("analy_audio_permission_deny", "3");
                            CommonUtils.showToastRes(R.string.permission_open_by_hand);
                            Analytics.logEventValue("analy_chart_hungup_type", "audio_permission_exception");
                            AgoraAVChatManager.getInstance().hangup(true, "没有权限，挂断", 252, CallEndEvent.PERMISSION_DENIED);
                        }
                    }
                }).checkPermission(this, 200, Manifest.permission.RECORD_AUDIO);
            }

            View rootView = LayoutInflater.from(this).inflate(R.layout.activity_agora_avchat_layout, null);
            setContentView(rootView);
            // Turns the screen on and keeps it on while the call screen is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            chatUI = new AgoraAVChatUi(AgoraAVChatActivity.this, rootView);
            dispatchCallState();
            // Registered here and unregistered in onDestroy with the same observer instance.
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
            // For call type 100, live event 1 is logged and the balance timer starts with
            // last=false. That timer cancels the call after maxCallSeconds ticks unless another
            // timer replaces it.
            if (AgoraAVChatManager.getInstance().getCallType() == 100) {
                logLiveEvent("1");
                startBalanceCheck(false);
            }

            vipMsgView = rootView.findViewById(R.id.vip_msg2);
            translateIconView = rootView.findViewById(R.id.iv_translate);
            translateLabelView = rootView.findViewById(R.id.tv_translate);
            // VIP users toggle auto translation. Non-VIPs see the cached VIP dialog or trigger
            // checkVip. Clicks before the key response arrives do nothing.
            translateIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (speechKeyResponse != null && speechKeyResponse.getData() != null) {
                        if (speechKeyResponse.getData().isVip()) {
                            toggleAutoTranslate();
                        } else {
                            if (vipData != null && vipData.getData() != null) {
                                showVipDialog(vipData.getData());
                            } else {
                                checkVip();
                            }
                        }
                    }
                }
            });
        } catch (NullPointerException e) {
            Log.e("AgoraAVChatActivity", "NullPointerException " + e);
            return;
        }
        sessionMode = AudioCallMode.getCountdownSeconds();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            dispatchCallState();
        } catch (NullPointerException npe) {

        }
    }

    final void startCallEndActivity() {
        Log.d("AgoraAVChatActivity", "dev call end");
        startActivity(new Intent(AgoraAVChatActivity.this, CallEndActivity.class));
    }

    @Override
    protected void onDestroy() {
        Log.d("AgoraAVChatActivity", "onDestroy " + messageObserver + " chatUI " + chatUI);
        try {
            isActive = false;
            if (toast != null) toast.cancel();
            AgoraAVChatManager.getInstance().setChannelName("");
            AgoraAVChatManager.getInstance().setToken("");
            AgoraAVChatManager.getInstance().setRtId("");
            AgoraAVChatManager.getInstance().setRemoteUid(0);
            AgoraAVChatManager.getInstance().registerAudioObserver(null);
            AVChatSoundPlayer.getInstance().stopRingtone();
            stopTimer();
            connected = false;
            releaseSpeech();
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (Exception e) {
            finish();
        }
        super.onDestroy();

        if (chatUI != null) {
            chatUI.release();
        }
        if (messageObserver != null)
            NIMClient.getService(MsgServiceObserve.class)
                .observeReceiveMessage(messageObserver, false);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (cameraManager != null && !AgoraAVChatManager.getInstance().hasFloatingView()) {
            cameraManager.stopCapture();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        if (cameraManager != null) cameraManager.startCapture();
        super.onStart();
        fetchSpeechKey();
    }

    @Override
    public void sendAVChatVideo() {
        CommonUtils.showToastRes(R.string.not_available_during_call);
    }

    @Override
    public void sendGift(String giftID, String giftName, int giftNum, int giftPrices, String picURL, boolean isSendToBackpack) {
        CacheCleaner.CheckResult check = CacheCleaner.check(this, true, giftPrices * giftNum);
        if (check.needsConfirm()) {
            new GiftConfirmDialog(this, check.getCost(), picURL, giftNum, new GiftConfirmDialog.OnConfirmListener() {
                @Override
                public void GiftOkClick(boolean isok) {
                    if (isok) {
                        CacheCleaner.setSkipConfirm(AppContext.get(), true);
                    }
                    sendGift2(giftID, giftNum, isSendToBackpack);
                }
            }).show();
        } else {
            sendGift2(giftID, giftNum, isSendToBackpack);
        }
    }

    /**
     * Sends the gift to the current peer, with from=bag marking a backpack gift. Result 1 updates
     * the balance when mycoin is 0 or more and refreshes the backpack count. Result -5 opens
     * recharge, and any other result toasts the server message.
     */
    private void sendGift2(String giftID, int giftNum, boolean isSendToBackpack) {
        Map map = CommonUtils.newParamMap();
        map.put("touid", AgoraAVChatManager.getInstance().getPeerAccount());
        map.put("giftId", giftID);
        map.put("giftNum", giftNum + "");
        if (isSendToBackpack) {
            map.put("from", "bag");
        }

        HttpRestClient.request(ApiUrls.getUrl("/social/gift/send"), new RequestParams(map),
                new FlexibleJsonResponseHandler(IMSendGiftNewResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(CommonUtils.getResString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse res) {
                        if (res.getResult() == 1) {
                            IMSendGiftNewResponse giftResponse = (IMSendGiftNewResponse) res;
                            if (giftResponse.getData() != null)  {
                                int coin = giftResponse.getData().get_mycoin();
                                if (coin > -1) {
                                    updateCoin(coin);
                                }
                                if (isSendToBackpack && giftDialog != null) {
                                    giftDialog.updateBackpack(giftResponse.getData().getId(), giftResponse.getData().get_num());
                                }
                            }

                        } else if (res.getResult() == -5) {
                            AppRouter.openRecharge();
                        } else {
                            CommonUtils.showToast(res.getMsg());
                        }
                    }
                });
    }

    /**
     * Logs an event for the target uid without waiting on the outcome. Both callbacks only write
     * log lines, and exceptions while building the request are printed.
     */
    final void logLiveEvent(String action) {
        try {
            Map params = CommonUtils.newParamMap();
            params.put("tuid", AgoraAVChatManager.getInstance().getTargetUid());
            params.put("event", action);
            HttpRestClient.request(ApiUrls.getUrl("/social/im/live_event_log"), new RequestParams(params), new FlexibleJsonResponseHandler(IMGiftBeanResponse.class) {
                @Override
                public void onSuccess(HttpBaseResponse res) {
                    Log.e("getLiveEventLog", "getLiveEventLog onSuccess");
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.e("getLiveEventLog", "getLiveEventLog onFailure");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the VIP dialog only when remind is 1 and the message is non-empty; failures are
     * ignored.
     */
    private void checkVip() {
        HashMap map = CommonUtils.newParamMap();
        HttpRestClient.request(ApiUrls.getUrl("/dialog/checkVipV2"), new RequestParams(map), new FlexibleJsonResponseHandler(CheckVipV2DataBean.class) {
            @Override
            public void onSuccess(HttpBaseResponse res) {
                if (res.getResult() == 1) {
                    CheckVipV2DataBean b = (CheckVipV2DataBean) res;
                    if (b.getData() != null && b.getData().isRemind() == 1 && !TextUtils.isEmpty(b.getData().getMsg())) {
                        showVipDialog(b.getData());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Skips the dialog when the activity is finishing or destroyed, and ignores exceptions from
     * showing it.
     */
    private void showVipDialog(CheckVipV2Bean vipV2Bean) {
        if (!isDestroyed() && !isFinishing()) {
            try {
                new VipJoinDialog(this, vipV2Bean).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts a one-second timer whose first tick runs at once, so elapsedSeconds is already 1 at
     * the first check. With stamp 5, the call hangs up on the fifth tick, about four seconds after
     * the start. The stamp must be 1 or more to be reached.
     */
    private void startTimeout(int stamp) {
        elapsedSeconds = 0;
        stopTimer();
        callTimer = new Timer();
        callTimer.schedule(new CallTimeoutTimerTask(this, stamp), 0, 1000);
    }

    /**
     * Uses the same one-second schedule as startTimeout. last=true hangs up when elapsedSeconds
     * equals sessionMode; last=false cancels the call after maxCallSeconds ticks.
     */
    private void startBalanceCheck(boolean last) {
        stopTimer();
        elapsedSeconds = 0;
        callTimer = new Timer();
        callTimer.schedule(new CallBalanceTimerTask(this, last), 0, 1000);
    }

    private ToastCompat toast = null;

    /**
     * Cancelling stops further ticks, and resetting elapsedSeconds means a check already posted to
     * the main thread sees 0.
     */
    final void stopTimer() {
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        elapsedSeconds = 0;
    }

    /**
     * speechLang becomes lang when show is true and null otherwise; feedAudioToSpeech reads it on
     * the next frame.
     */
    private void setTranslateLang(boolean show, String lang) {
        if (!show) {
            speechLang = null;
        } else {
            speechLang = lang;
        }
    }

    /**
     * Called for every recorded frame; frames are dropped while there is no key or auto
     * translation is off. A recognizer is built on the first frame and rebuilt whenever its stream
     * id no longer equals speechLang. For example, switching speechLang from zh-CN to en-US
     * releases the old recognizer, and the same frame builds a new one. If speechLang is null, the
     * old recognizer is released and nothing is built.
     */
    private synchronized void feedAudioToSpeech(byte[] buff) {
        if (TextUtils.isEmpty(speechKey) || !autoTranslate) {
            return;
        }
        if (speechRecognizer == null || !speechRecognizer.getStreamId().equals(speechLang)) {
            if (speechRecognizer != null) {
                releaseSpeech();
            }
            if (speechLang == null) {
                Log.d("AgoraAVChatActivity", "dev no speech lang.");
                return;
            }
            // Provider grok selects GrokSpeechRecognizer; any other value, including null, uses
            // AzureSpeechRecognizer.
            if ("grok".equals(speechProvider)) {
                speechRecognizer = new GrokSpeechRecognizer(speechKey, null);
            } else {
                speechRecognizer = new AzureSpeechRecognizer(speechKey);
            }
            Log.i("AgoraAVChatActivity", "dev speech creating speech for " + speechLang + ", " + speechRecognizer + " provider " + speechProvider);
            // setBitrate receives the channel count, setFrameRate the sample rate and setUrl the
            // language.
            speechRecognizer.setBitrate(speechChannels);
            speechRecognizer.setFrameRate(speechSampleRate);
            speechRecognizer.setUrl(speechLang);
            // The recognizer calls invoke, which casts the three arguments and forwards them. Only
            // results with ok true reach the UI, and returning null fills the Unit return type.
            speechRecognizer.setConfig(new StreamConfig() {
                public Unit onSpeechResult(Boolean ok, String text, Boolean isFinal) {
                    Log.d("AgoraAVChatActivity", "dev speech result " + ok + " text " + text);
                    if (ok) {
                        sendRecognizedText(text, isFinal);
                    }
                    return null;
                }

                @Override
                public Object invoke(Object ok, Object text, Object isFinal) {
                    return onSpeechResult((Boolean) ok, (String) text, (Boolean) isFinal);
                }
            });
            Log.d("AgoraAVChatActivity", "dev prepare start");
            speechRecognizer.prepare();
            Log.d("AgoraAVChatActivity", "dev prepare done");
        }
        StreamPusher map = speechRecognizer;
        if (map != null) {
            map.pushFrame(buff, buff.length);
        }
    }

    /**
     * Posts recognized text to the call info panel on the main thread. Final texts always pass and
     * close the sentence. Partial texts of an open sentence are skipped when null, unchanged, or
     * less than 1000 ms after the last send. For example, changing partials at 0, 600 and 1200 ms
     * show the first and third with "..." appended, and both carry timestamp 0.
     */
    private void sendRecognizedText(String text, boolean isFinal) {
        runOnUiThread(() -> {
            if (chatUI != null) {
                long now = System.currentTimeMillis();
                if (!isFinal) {
                    if (lastSentence != null && (text == null || text.equals(lastSentence.url) || now - lastSendTime < 1000)) {
                        Log.d("AgoraAVChatActivity", "dev skip text: " + text);
                        return;
                    }
                }
                Log.d("AgoraAVChatActivity", "dev sending text: " + text);
                if (lastSentence == null) {
                    lastSentence = new ChatMessagePanel.ExtraData();
                    lastSentence.timestamp = now;
                }
                lastSentence.url = text;
                lastSentence.enabled = isFinal;
                lastSendTime = now;
                chatUI.updateCallInfo(text + (isFinal ? "" : "..."), lastSentence.timestamp, isFinal, 1);
                if (lastSentence.enabled) {
                    lastSentence = null;
                }
            }

        });
    }

    private PopupWindow beautyPopup = null;
    /**
     * The gift dialog is created once, with this activity as its listener, and then reused.
     */
    private void showGiftDialog() {
        if (giftDialog == null) {
            giftDialog = new GiftDialog(this, false);
            giftDialog.setListener(this);
        }
        giftDialog.show();
    }

    /**
     * Tick limit for the balance timer started with last=false; BalanceCheckRunnable cancels the
     * call once elapsedSeconds reaches it.
     */
    public static int maxCallSeconds = 60;

    /**
     * Stores the new balance in the manager, and refreshes the gift dialog only while it is
     * showing.
     */
    private void updateCoin(int coin) {
        AgoraAVChatManager.getInstance().setMyCoin(coin);
        if (null != giftDialog && giftDialog.isShowing()) {
            giftDialog.updateCoin(coin);
        }
    }


}
