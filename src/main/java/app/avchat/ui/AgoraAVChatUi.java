/*
 * Drives the views of a one-to-one call screen. The constructor finds its views, picks an audio or
 * video call view from the call manager's mode, sets up the gift panels and starts an asynchronous
 * profile request whose callback fills the cover and top panel. The activity then forwards events:
 * onCallStateChanged updates the bars and call view and, once connected, starts timed tips;
 * showGift routes gift and win animations; video methods act only on a video call view. Timers,
 * the handler and the player view are shared state that release() stops and clears.
 */
package app.avchat.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.CommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import com.lanlarex.qy.agora.helper.AVChatFromType;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatState;
import com.lanlarex.qy.bean.GiftModel;
import com.lanlarex.qy.bean.UserTipsResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.utils.gift.widget.GiftFrameLayout;
import com.lanlarex.qy.utils.gift.widget.GiftLayoutManager;
import com.lanlarex.qy.utils.gift.widget.giftwin.GiftWinFrameLayout;
import com.lanlarex.qy.utils.gift.widget.giftwin.GiftWinLayoutManager;
import com.lanlarex.qy.utils.room.bean.RichMessage;
import com.lanlarex.qy.utils.room.view.gift.BigGiftPanel;

import dd.AppContext;
import gift.GiftMessage;
import giftwin.GiftWinMessage;
import image.transform.BlurTransformation;
import session.UserSession;
import app.core.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgoraAVChatUi {
    private Context context;
    /**
     * Either AudioCallView or ChatVideoView, chosen once in the constructor; the video-only public
     * methods check its type and do nothing for audio calls.
     */
    private CallViewBase callView;

    // UI
    private AvChatBottomBar callHelper;
    private AvChatTopPanel infoPanel;
    /**
     * Only cancelled, in showCallingTime and release; the calling-time tip is hidden through
     * handler message 0 instead.
     */
    private CountDownTimer tipsTimer;
    /**
     * Ten-second timer for calls from the Mission source: if it ends with no call connected, the
     * hangup button becomes visible and clickable; connecting cancels and clears it.
     */
    private CountDownTimer missionTimer;
    /**
     * Hides seqingTips at the 31-second mark of the call; showSeqingTips cancels any previous one
     * before starting a new one, so only one runs.
     */
    private CountDownTimer seqingTimer;
    private TextView callingTimeTips;
    private TextView tipsView;
    private Button hangupButton;
    private View seqingTips;
    private ViewGroup reportLayout;
    private ImageView coverView;
    private AgoraAVChatActivity activity;
    /**
     * Built on the constructing thread's looper, so message 0 hides callingTimeTips on that
     * thread; release() drops all pending messages.
     */
    private Handler handler;


    private BigGiftPanel bigGiftPanel;

    // gift
    private GiftLayoutManager giftPanel;
    /**
     * Shows win banners for winning gifts sent by other users.
     */
    private GiftWinLayoutManager giftWinPanel;

    public AgoraAVChatUi(AgoraAVChatActivity activity, View root) {
        this.activity = activity;
        this.context = root.getContext();
        coverView = (ImageView) root.findViewById(R.id.agora_avchat_cover);
        tipsView = (TextView) root.findViewById(R.id.agora_avchat_tv_tips);
        hangupButton = (Button) root.findViewById(R.id.agora_avchat_btn_hangup);

        videoView = (KSYTextureView) root.findViewById(R.id.video_view);

        // User type 1 never sees the player view; loadUserTips hides it again after the profile
        // arrives.
        if (UserSession.getInstance().getUserType() == 1) {
            videoView.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.VISIBLE);
        }


        // call helper
        callHelper = new AvChatBottomBar(activity, root);

        // info panel
        infoPanel = new AvChatTopPanel(root);
        callingTimeTips = (TextView) root.findViewById(R.id.agora_avchat_calling_time_tips);
        seqingTips = root.findViewById(R.id.agora_avchat_seqing_tips);
        reportLayout = (ViewGroup) root.findViewById(R.id.agora_avchat_calling_report);


        missionTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!AgoraAVChatManager.getInstance().isInCall()) {
                    hangupButton.setVisibility(View.VISIBLE);
                    hangupButton.setClickable(true);
                }
            }
        };


        AVChatFromType avChatFromType = AVChatLauncher.parseChatSource(AgoraAVChatManager.getInstance().getChatSource());
        // Only Mission calls show tipsView and reveal the hangup button after 10 s; other sources
        // keep the button invisible, and it is set GONE once the call connects.
        if (avChatFromType == AVChatFromType.Mission) {
            tipsView.setVisibility(View.VISIBLE);
            missionTimer.start();
        } else {
            tipsView.setVisibility(View.GONE);
            hangupButton.setVisibility(View.INVISIBLE);
        }
        AgoraAVChatUi self = this;
        // The listener reads callView when clicked, after the constructor has assigned it below,
        // and forwards the tap to the call view's own hangup button when that is non-null.
        hangupButton.setOnClickListener(v -> {
            View hangupButton1 = self.callView.hangupButton;
            if (hangupButton1 != null) {
                hangupButton1.performClick();
            }

        });


        // Audio-only calls get AudioCallView and all others ChatVideoView, which the video methods
        // below depend on.
        if (AgoraAVChatManager.getInstance().isAudioOnly()) {
            callView = new AudioCallView(root);
        } else {
            callView = new ChatVideoView(root);
        }


        GiftFrameLayout layout1 = (GiftFrameLayout) root.findViewById(R.id.im_gift_layout1);
        GiftFrameLayout layout2 = (GiftFrameLayout) root.findViewById(R.id.im_gift_layout2);
        GiftFrameLayout layout3 = (GiftFrameLayout) root.findViewById(R.id.im_gift_layout3);

        giftPanel = new GiftLayoutManager(root.getContext());
        // Three slots for the gift messages queued in showGift.
        giftPanel.setGiftLayouts(layout1, layout2, layout3);


        GiftWinFrameLayout layout = (GiftWinFrameLayout) root.findViewById(R.id.im_gift_win_layout);
        layout.setGiftBg(1);
        giftWinPanel = new GiftWinLayoutManager(root.getContext());
        // The same layout is passed for both slots, so win banners share one view.
        giftWinPanel.setGiftWinLayouts(layout, layout);
        bigGiftPanel = (BigGiftPanel) root.findViewById(R.id.big_gift_panel);

        shadowView = (ImageView) root.findViewById(R.id.v_show_shadow);

        Glide.with(root.getContext())
                .load(R.drawable.app_chat_coin_less_shadow_bg)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                .into(shadowView);

        // The request is asynchronous; its success callback fills the profile fields and calls
        // showCallerInfo.
        loadUserTips();

        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0 && callingTimeTips != null) {
                    callingTimeTips.setVisibility(View.GONE);
                }

            }
        };

    }

    /**
     * Filled by the loadUserTips callback; showCallerInfo needs nickname and avatarUrl both
     * non-empty.
     */
    private String nickname;
    private String avatarUrl;
    public String videoUrl;
    private int follow;

    /**
     * Shows the blurred avatar as the cover and passes name, avatar and follow flag to the call
     * view and top panel; does nothing until both nickname and avatarUrl are set.
     */
    private void showCallerInfo() {
        if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(avatarUrl)) {
            coverView.setVisibility(View.VISIBLE);
            Glide.with(AppContext.getContext()).load(avatarUrl).apply(new RequestOptions().error(R.drawable.room_loading).placeholder(R.drawable.room_loading).dontAnimate().transform(new BlurTransformation(25))).into(coverView);
            callView.setUserInfo(nickname, avatarUrl);
            infoPanel.bind(nickname, avatarUrl, follow);
        }
    }

    /**
     * Builds a three-part rich text line, each part with its own colour: sender name, the gift
     * count and name, and the formatted win amount, then queues it on giftWinPanel. An empty
     * itemId gives icon id 0; a non-numeric one makes Integer.valueOf throw.
     */
    private void sendGiftWinMessage(String fromAccount, String nickName, int itemCount, String giftName, int winCoin, String senderAvatar, String itemId) {

        List<RichMessage> messages = new ArrayList<>();
        RichMessage message = new RichMessage();
        message.setType("text");
        message.setContent(nickName);
        message.setColor("#f2ff1f");
        messages.add(message);

        RichMessage message2 = new RichMessage();
        message2.setType("text");
        message2.setContent(String.format(CommonUtils.getString(R.string.gift_send_content), itemCount, giftName));
        message2.setColor("#ffffff");
        messages.add(message2);


        RichMessage message3 = new RichMessage();
        message3.setType("text");

        message3.setContent(String.format(CommonUtils.getString(R.string.gift_win_content), CommonUtils.formatNumber(winCoin)));
        message3.setColor("#19ffc1");
        messages.add(message3);

        GiftWinMessage winMessage = new GiftWinMessage(1, "" + itemId, "", ApiUrls.getGiftIcon(TextUtils.isEmpty(itemId) ? 0 : Integer
                .valueOf(itemId)), senderAvatar, System.currentTimeMillis(), fromAccount, messages);
        giftWinPanel.addGiftWin(winMessage);

    }

    /**
     * Shows the manager's hangup message only near the start of the call; an empty message just
     * hides the tip.
     */
    private void showCallingTime() {
        String tip = AgoraAVChatManager.getInstance().getHangupMsg();
        if (TextUtils.isEmpty(tip)) {
            callingTimeTips.setVisibility(View.GONE);
            return;
        }

        // A tip containing "10秒" is shown only within 10 s of call start, any other within 60 s.
        // Example: a 10-second tip with the call started 4000 ms ago passes the check (4000 <
        // 10000); at 12000 ms it is hidden at once.
        long showTime = 0;
        if (tip.contains("10秒")) {
            showTime = 10;
        } else {
            showTime = 60;
        }

        if (System.currentTimeMillis() - AgoraAVChatManager.getInstance().getCallStartTime() >= showTime * 1000) {
            callingTimeTips.setVisibility(View.GONE);
            return;
        }
        if (tipsTimer != null) {
            tipsTimer.cancel();
            tipsTimer = null;
        }
        callingTimeTips.setVisibility(View.VISIBLE);
        callingTimeTips.setText(tip);
        // Fallback to a main-looper handler if none exists; the constructor normally sets one.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Message 0 is the only one the handler acts on. It hides the tip 30 s after this call.
        // Each call replaces any message still queued, so only the latest one hides the tip.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 30000);
    }

    /**
     * Shows seqingTips during the first 30 s of the call and tells the activity through
     * onTranslateStateChanged: false while the tip shows, true once it is hidden.
     */
    private void showSeqingTips() {
        long time = System.currentTimeMillis() - AgoraAVChatManager.getInstance().getCallStartTime();
        if (time >= 30 * 1000) {
            seqingTips.setVisibility(View.GONE);
            activity.onTranslateStateChanged(true);
            return;
        }
        if (seqingTimer != null) {
            seqingTimer.cancel();
            seqingTimer = null;
        }
        seqingTips.setVisibility(View.VISIBLE);
        activity.onTranslateStateChanged(false);
        // Runs for the rest of the 31 s from call start. Example: 12 s elapsed gives a 19000 ms
        // timer; a tick with under 1000 ms left (millisUntilFinished / 1000 == 0) hides the tip,
        // and onFinish hides it again.
        seqingTimer = new CountDownTimer(31 * 1000 - time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished / 1000 == 0) {
                    seqingTips.setVisibility(View.GONE);
                    activity.onTranslateStateChanged(true);
                }
            }

            @Override
            public void onFinish() {
                seqingTips.setVisibility(View.GONE);
                activity.onTranslateStateChanged(true);
            }
        };
        seqingTimer.start();
    }

    /**
     * Passes the local preview view to the video call view; ignored for audio calls.
     */
    public void setupLocalVideo(TextureView textureView) {
        Log.d("vicq.", "xdf ChatUI setupLocalVideo");
        if (callView instanceof ChatVideoView) {
            ((ChatVideoView) callView).setupLocalVideo(textureView);
        }
    }

    /**
     * Passes the remote video mode on; audio calls ignore it.
     */
    public void setVideoMode(int videoMode) {
        if (callView instanceof ChatVideoView) {
            ((ChatVideoView) callView).setupRemoteVideo(videoMode);
        }

    }

    /**
     * itemId must parse as an int, or Integer.parseInt throws before anything is shown. The small
     * gift message is always queued; a win (winCoin > 0) goes to bigGiftPanel's win view when the
     * sender uid equals the current user, otherwise to a win banner via sendGiftWinMessage; the
     * big gift animation then runs in both cases.
     */
    public void showGift(String uid, String senderAvatar, String senderName, String nickName, String itemId, String giftName, int itemCount, int winCoin, int countIndex, String type1, int type) {
        GiftModel gift = GiftCache.getInstance().getGift(Integer.parseInt(itemId));
        String imgUrl = "";
        // Prefers the cached gift picture, falling back to a URL built from the id.
        if (gift != null) {
            imgUrl = gift.getGiftPic();
        } else {
            imgUrl = ApiUrls.getGiftPic(itemId);
        }

        giftPanel.addGift(new GiftMessage(itemId, String.format(CommonUtils.getString(R.string.gift_send_content2), itemCount, giftName), itemCount, 0, imgUrl, uid, nickName, senderAvatar, System.currentTimeMillis()));

        if (winCoin > 0) {
            if (uid.equals(String.valueOf(UserSession.getInstance().getUid()))) {
                if (bigGiftPanel != null) {
                    bigGiftPanel.showGiftWin(giftName, itemCount, winCoin);
                }
            } else {
                // 送礼中奖  礼物消息
                sendGiftWinMessage(uid, nickName, itemCount, giftName, winCoin, senderAvatar, itemId);

            }

        }

        if (bigGiftPanel != null) {
            bigGiftPanel.showGift(Integer.valueOf(itemId), countIndex, itemCount, senderAvatar, senderName, type1, type);
        }

    }

    /**
     * For video calls takes a snapshot of the video view; audio calls do nothing.
     */
    public void stopVideoView() {
        if (callView instanceof ChatVideoView) {
            ((ChatVideoView) callView).captureSnapshot();
        }
    }

    /**
     * Passes the mute state to whichever call view is in use.
     */
    public void setMicEnabled(boolean micEnabled) {
        if (callView != null) {
            callView.onLocalMuteChanged(micEnabled);
        }
    }

    //加载用户介绍

    public void loadUserTips() {

        // Asks the server for the target user's profile, sending the current uid as roomid and the
        // target uid as tuid. Failures are ignored, leaving the cover and info panel unset.
        HashMap<String, String> paramsnew = CommonUtils.createParams();
        paramsnew.put("roomid", "" + UserSession.getInstance().getUid());
        paramsnew.put("tuid", AgoraAVChatManager.getInstance().getTargetUid());
        HttpRestClient.postDefault(
                ApiUrls.buildUrl("/live/room/user_tips/v2"),
                new RequestParams(paramsnew), new FlexibleJsonResponseHandler(
                        UserTipsResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {

                        // Only result 1 with non-null data and userinfo updates the fields; any
                        // other reply changes nothing.
                        if (response.getResult() == 1) {
                            UserTipsResponse mTipsResponse = (UserTipsResponse) response;
                            if (mTipsResponse.getData() != null && mTipsResponse.getData().getUserinfo() != null) {
                                nickname = mTipsResponse.getData().getUserinfo().getNickname();
                                avatarUrl = mTipsResponse.getData().getUserinfo().getAppface();
                                follow = mTipsResponse.getData().getUserinfo().getFollow();
                                videoUrl = mTipsResponse.getData().getUserinfo().getVideoUrl();

                                Log.e(" getUserTipsInfo ", " getUserTipsInfo appface  " + avatarUrl);

                                showCallerInfo();

                                // the view is gone once release() has run
                                if (UserSession.getInstance().getUserType() == 1 && videoView != null) {
                                    videoView.setVisibility(View.GONE);
                                }
                            }
                        }


                    }
                });
    }

    /**
     * Every state reaches the bottom bar, top panel and call view. Once the manager reports the
     * call as connected, the Mission timer is cancelled, the waiting tip and hangup button are
     * hidden, and the timed tips start.
     */
    public void onCallStateChanged(AgoraAVChatState callState) {
        Logger.getInstance().log("onCallStateChange:" + callState);

        callHelper.updateForState(callState);
        infoPanel.updateVisibility(callState);


        callView.updateState(callState);
        // Runs again on each later state change while in call; both tip methods measure from the
        // call start time, so a repeat call only shows what remains of each window.
        if (AgoraAVChatManager.getInstance().isInCall()) {
            showCallingTime();
            if (missionTimer != null) {
                missionTimer.cancel();
                missionTimer = null;
            }
            tipsView.setVisibility(View.GONE);
            hangupButton.setVisibility(View.GONE);
            // Only calls flagged for the content check show seqingTips and the report entry, which
            // opens a ReportDialog for the target uid.
            if (AgoraAVChatManager.getInstance().needsIllegalCheck()) {
                showSeqingTips();
                reportLayout.setVisibility(View.VISIBLE);
                reportLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ReportDialog(context, AgoraAVChatManager.getInstance().getTargetUid()).show();
                    }
                });
            }
        }
    }

    /**
     * Stops all panels, timers and pending handler messages and releases the player; videoView is
     * set to null so the listeners and the loadUserTips callback, which check it, skip it
     * afterwards.
     */
    public void release() {
        if (giftPanel != null) {
            giftPanel.release();
        }
        if (giftWinPanel != null) {
            giftWinPanel.release();
        }
        if (bigGiftPanel != null) {
            bigGiftPanel.release();
        }
        if (callView != null) {
            callView.onReset();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (tipsTimer != null) {
            tipsTimer.cancel();
            tipsTimer = null;
        }
        if (seqingTimer != null) {
            seqingTimer.cancel();
            seqingTimer = null;
        }

        if (missionTimer != null) {
            missionTimer.cancel();
            missionTimer = null;
        }

        if (videoView != null) {
            videoView.release();
            videoView = null;
        }

    }

    /**
     * Forwards incoming IM messages to the call view.
     */
    public void onIMMessage(IMMessage imMessage) {
        callView.onImMessage(imMessage);
    }

    /**
     * Pushes the elapsed call time to the top panel.
     */
    public void onTimeChanged(long time) {
        infoPanel.updateTime(time);
    }

    //////////////////////
    // 视频模式
    //////////////////////

    public void pauseVideo() {
        // Hides the large cover in video calls; audio calls ignore it.
        if (callView instanceof ChatVideoView) {
            ((ChatVideoView) callView).hideLargeCover();
        }
    }

    /**
     * Passes the remote camera state to the video call view; audio calls ignore it.
     */
    public void setVideoState(int mode, boolean cameraOn) {
        if (callView instanceof ChatVideoView) {
            ((ChatVideoView) callView).setRemoteCameraOff(mode, cameraOn);
        }
    }

    /**
     * Blurred backdrop image loaded in the constructor; shown or hidden by setShadowVisible.
     */
    private ImageView shadowView;


    /**
     * Forwards uid, time, local mute state and position to the call view.
     */
    public void updateCallInfo(String uid, long time, boolean isLocalMuted, int position) {
        if (callView != null) {
            callView.onStatusUpdate(uid, time, isLocalMuted, position);
        }
    }


    public void setShadowVisible(boolean visible) {
        if (shadowView != null) {
            shadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Player view; hidden for user type 1 and null after release().
     */
    private KSYTextureView videoView;

    /**
     * Hands the background string to the call view as an account change.
     */
    public void setBackground(String background) {
        if (callView != null) {
            callView.onAccountChanged(background);
        }
    }

    /**
     * When the player is prepared, hides the cover, sets scaling mode 2 and starts playback;
     * skipped after release().
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (videoView != null) {
                videoView.getVideoWidth();
                videoView.getVideoHeight();
                coverView.setVisibility(View.GONE);
                videoView.setVideoScalingMode(2);
                videoView.start();
            }
        }
    };
    /**
     * On a player error hides the player view; the cover image is left as it is.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            if (videoView != null) {
                videoView.setVisibility(View.GONE);
            }
            return false;
        }
    };
    /**
     * Info events get no handling here beyond returning false.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
            return false;
        }
    };
}
