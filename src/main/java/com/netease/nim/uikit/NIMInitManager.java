package com.netease.nim.uikit;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.util.CommonUtils;
import app.util.NotificationPermissionHelper;
import app.util.OverlayPermissionHelper;

import cg.EventDispatcher;

import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.session.helper.SystemMessageUnreadManager;
import com.netease.nim.uikit.event.OnlineStateEventManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStrings;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import com.lanlarex.qy.agora.activity.SimulateCallActivity;
import com.lanlarex.qy.agora.activity.AppointmentChatActivity;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AVChatSoundPlayer;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.CallEndEvent;
import com.lanlarex.qy.agora.summary.CallSummaryActivity;
import com.lanlarex.qy.agora.summary.AgoraSummaryManager;
import com.lanlarex.qy.agora.view.IncomingCallView;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.dialog.BaseDialogFragment;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.base.view.dialog.NotificationSettingDialog;
import com.lanlarex.qy.base.view.dialog.PopBackDialog;
import com.lanlarex.qy.base.view.dialog.SimpleMessageDialog;
import com.lanlarex.qy.base.view.dialog.VipJoinDialog;
import com.lanlarex.qy.bean.CheckVipV2Bean;
import com.lanlarex.qy.bean.CheckVipV2DataBean;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.bean.http.MissionGetResponse;
import com.lanlarex.qy.bean.http.TaskMyResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.find.view.LiveInviteFragment;
import com.lanlarex.qy.find.view.LiveTipDialog;
import com.lanlarex.qy.find.view.TipDialogFragment;
import com.lanlarex.qy.find.view.NoticeFragment;
import com.lanlarex.qy.game.activity.FullScreenGameListActivity;
import com.lanlarex.qy.game.view.GameIncomingCallView;
import com.lanlarex.qy.live.activity.LiveAndPartyPrepareActivity;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.live.fragment.LiveNoticeFragment;
import com.lanlarex.qy.live.fragment.LotteryPrizeDialogHelper;
import com.lanlarex.qy.live.view.LiveWebDialog;
import com.lanlarex.qy.login.activity.LoginActivity;
import com.lanlarex.qy.main.bean.EventisVideoCouponNUMChange;
import com.lanlarex.qy.mission.activity.MissionApplyActivity;
import com.lanlarex.qy.mission.view.MissionIncomingView;
import com.lanlarex.qy.msg.activity.LockPushActivity;
import com.lanlarex.qy.msg.constant.ClubMsgTypeEnum;
import com.lanlarex.qy.msg.reminder.ReminderManager;
import com.lanlarex.qy.msg.session.extension.AVChatCustomAttachment;
import com.lanlarex.qy.msg.session.extension.SystemTipsAttachment;
import com.lanlarex.qy.pay.activity.PayActivity;

import dd.AppContext;

import task.DelayedTaskRunner;

import config.LoginManager;

import io.agora.vlive.protocol.model.response.GetSealResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import session.UserSession;
import im.ImUserCache;

import app.dialog.PerfectUserInfoDialog;
import app.dialog.PushTipDialog;

import app.route.AppRouter;

import analytics.Analytics;

import chat.AgoraChatState;

import app.core.Logger;

import app.ui.dialog.RateCallDialog;

/**
 * 云信初始化：注册消息、在线状态、语言切换等观察者，并处理系统消息。
 */
public class NIMInitManager {

    private NIMInitManager() {
    }

    private static class InstanceHolder {
        static NIMInitManager receivers = new NIMInitManager();
    }

    public static NIMInitManager getInstance() {
        return InstanceHolder.receivers;
    }

    private IncomingCallView mIncomingCallView;
    private WeakReference<GameIncomingCallView> mGameIncomingCallView;
    private MissionIncomingView mMissionIncomingView;
    private WeakReference<Activity> mIncomingCallActivity;
    private WeakReference<Activity> mMissionIncomingActivity;

    public void init(boolean mainProcess) {
        com.lanlarex.qy.msg.session.SessionHelper.init();
        registerIMMessageFilter();
        registerLocaleReceiver(mainProcess);
        registerGlobalObservers(mainProcess);
        OnlineStateEventManager.init();
        enableMessageObserver();
        this.registerKickOutListener(true);
    }

    TodayCallBack mChatCallBack;
    ChatDialogNoticeCallBack mChatDialogCallBack;

    public void setChatCallBack(TodayCallBack chatCallBack) {
        mChatCallBack = chatCallBack;
    }

    public void setChatDialogCallBack(ChatDialogNoticeCallBack chatCallBack) {
        mChatDialogCallBack = chatCallBack;
    }


    private void enableMessageObserver() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(
                new Observer<List<IMMessage>>() {
                    @Override
                    public void onEvent(List<IMMessage> messages) {
                        Log.i("AgoraAVChat", " onEvent messages -- >" + messages.size());
                        if (messages.isEmpty()) {
                            return;
                        }
                        for (IMMessage msg : messages) {
                            String sessionId = msg.getSessionId();
                            if (sessionId != null) {
                                if (sessionId.equals("911")) {
                                    if (msg.getMsgType() == MsgTypeEnum.text || msg.getMsgType() == MsgTypeEnum.audio) {


                                        Logger.getInstance().log(msg.getRemoteExtension() + "," + msg.getLocalExtension());
                                        Map<String, Object> map = msg.getRemoteExtension();
                                        if (map != null) {
                                            if (map.get("chatTo") != null) {
                                                IMMessage message = MessageBuilder.createForwardMessage(msg, String.valueOf(map
                                                        .get("chatTo")), SessionTypeEnum.P2P);
                                                message.setStatus(MsgStatusEnum.success);
                                                message.setFromAccount("" + UserSession.getInstance().getUid());
                                                CustomMessageConfig config = new CustomMessageConfig();
                                                config.enableUnreadCount = false;
                                                message.setConfig(config);
                                                NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, true, msg.getTime());
                                            }
                                        }
                                    } else if (ClubMsgTypeEnum.getClubMsgTypeEnum(msg) ==
                                            ClubMsgTypeEnum.custom_system_tips) {
                                        SystemTipsAttachment attachment = (SystemTipsAttachment) msg.getAttachment();
                                        Log.i("AgoraAVChat", "onEvent attachment.getTipsType() -- >" + attachment.getTipsType());
                                        if (attachment.getTipsType() == 218) {
                                            try {
                                                Activity activity = ActivityTracker.getTopActivity();
                                                activity = AgoraSummaryManager.getInstance().getHostActivity(activity);
                                                if (activity instanceof LiveRoomActivity) {
                                                    getOrCancelMissionInfo(activity, attachment.getId(), true);
                                                } else if (activity instanceof BaseActivity) {
                                                    ((BaseActivity) activity).getOrCancelMissionInfo(attachment.getId(), true);
                                                }
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }
                                        } else if (attachment.getTipsType() == 219) {
                                            try {
                                                Activity activity = ActivityTracker.getTopActivity();
                                                if (activity instanceof CallSummaryActivity) {
                                                    activity = ActivityTracker.getPreviousActivity(activity);
                                                }
                                                if (activity instanceof LiveRoomActivity) {
                                                    getOrCancelMissionInfo(activity, attachment.getId(), false);
                                                } else if (activity instanceof BaseActivity) {
                                                    ((BaseActivity) activity).getOrCancelMissionInfo(attachment.getId(), false);
                                                }
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }
                                        } else if (attachment.getTipsType() == 227) {
                                            try {
                                                Activity activity = ActivityTracker.getTopActivity();
                                                if (activity != null && activity.getClass().toString().equals(AgoraAVChatActivity.class.toString())) {
                                                    activity = ActivityTracker.getPreviousActivity(activity);
                                                }
                                                if (activity != null)
                                                    new RateCallDialog(activity, attachment.getTuid(), attachment.getRt_id(), attachment.getRate_tag()).show();
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }
                                        } else if (attachment.getTipsType() == 231) {
                                            try {
                                                Activity activity = ActivityTracker.getTopActivity();
                                                if (activity != null && activity.getClass().toString().equals(AgoraAVChatActivity.class.toString())) {
                                                    activity = ActivityTracker.getPreviousActivity(activity);
                                                }
                                                if (activity != null) {
                                                    final ConfirmDialog msDialog = new ConfirmDialog(activity);
                                                    msDialog.setMessage(attachment.getMsg());
                                                    msDialog.setCancelButton(CommonUtils.getString(R.string.iknow),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    msDialog.dismiss();
                                                                }
                                                            });
                                                    msDialog.show();
                                                }
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }
                                        } else if (attachment.getTipsType() == 500) {
                                            try {
                                                Activity activity = ActivityTracker.getTopActivity();
                                                if (activity != null && !TextUtils.isEmpty(attachment.getMsg())) {
                                                    BaseDialogFragment dialog = NoticeFragment.Companion.newInstance(attachment.getMsg());
                                                    if (activity instanceof FragmentActivity)
                                                        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                                                }
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }
                                        } else if (attachment.getTipsType() == 501) {
                                            if (!TextUtils.isEmpty(attachment.getMsg()))
                                                try {
                                                    Activity activity = ActivityTracker.getTopActivity();
                                                    activity = AgoraSummaryManager.getInstance().getHostActivity(activity);
                                                    if (activity != null && activity.getClass().toString().equals(AgoraAVChatActivity.class.toString())) {
                                                        activity = ActivityTracker.getPreviousActivity(activity);
                                                    }
                                                    if (activity != null) {
                                                        SimpleMessageDialog dialog = new SimpleMessageDialog(activity, attachment.getMsg());
                                                        dialog.show();
                                                    }
                                                } catch (Exception e) {
                                                    Logger.getInstance().logException(e);
                                                }
                                        } else if (attachment.getTipsType() == 502) {
                                            try {
                                                Activity activity = ActivityTracker.getTopActivity();
                                                activity = AgoraSummaryManager.getInstance().getHostActivity(activity);
                                                if (activity != null && !TextUtils.isEmpty(attachment.getMsg())) {
                                                    BaseDialogFragment dialog = LiveTipDialog.Companion.newInstance(attachment.getMsg());
                                                    if (activity instanceof FragmentActivity)
                                                        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                                                }
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }
                                        } else if (attachment.getTipsType() == 503) {



                                            if (AgoraSummaryManager.getInstance().isShowing()) {
                                                continue;
                                            }

                                            if (!TextUtils.isEmpty(attachment.getMsg())) {
                                                try {
                                                    Activity activity = ActivityTracker.getTopActivity();
                                                    if (activity != null) {
                                                        BaseDialogFragment dialog = LiveNoticeFragment.Companion.newInstance(attachment.getMsg());
                                                        if (activity instanceof FragmentActivity)
                                                            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                                                    }
                                                } catch (Exception e) {
                                                    Logger.getInstance().logException(e);
                                                }
                                            } else {
                                                LotteryPrizeDialogHelper.loadAndShowPrizes();
                                            }
                                        } else if (attachment.getTipsType() == 234) {
                                            AgoraSummaryManager.getInstance().dismiss();
                                            try {
                                                if (AgoraAVChatActivity.isActive) {
                                                    continue;
                                                }

                                                if (AgoraAVChatManager.getInstance().isCallActive()) {
                                                    continue;
                                                }

                                                UserSession.getInstance().getPreferences().put("imtime", attachment.getTime());
                                                ImUserCache.getInstance().setNickname(attachment.getUid(), attachment.getNickname());

                                                HashMap map = CommonUtils.getBaseParams();
                                                map.put("time", attachment.getTime() + "");
                                                map.put("rt_id", attachment.getRt_id());
                                                HttpRestClient.postDefault(ApiUrls.getUrl("/social/im/checkImTimeExpired"),
                                                        new RequestParams(map), new FlexibleJsonResponseHandler(TaskMyResponse.class, false) {
                                                            @Override
                                                            public void onFailure(Throwable e) {
                                                                Log.d("NIMInitManager", "checkImTime failed", e);
                                                            }

                                                            @Override
                                                            public void onSuccess(HttpBaseResponse response) {
                                                                if (response.getResult() == 1) {
                                                                    imCheck(attachment.getUid(), attachment.getAVChatType() - 2, attachment.getFrom_type(), attachment.getRt_id(), attachment.getTappface());
                                                                } else {
                                                                    CommonUtils.showToast(response.getMsg());
                                                                }
                                                            }
                                                        });
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }

                                        } else if (attachment.getTipsType() == 210) {
                                            try {
                                                Activity activity = ActivityTracker.getTopActivity();
                                                if (activity != null) {
                                                    final ConfirmDialog dialog = new ConfirmDialog(activity);
                                                    dialog.setMessage(attachment.getMsg());
                                                    dialog.setConfirmButton(CommonUtils.getString(R.string.iknow),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                    dialog.setCancelable(false);
                                                    dialog.setCanceledOnTouchOutside(false);
                                                    dialog.show();

                                                    AgoraChatState.getInstance().setEnabled(false);
                                                }
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }
                                        } else if (attachment.getTipsType() == 2001) {
                                            if (mChatCallBack != null) {
                                                mChatCallBack.todayCallBack();
                                            }
                                            Log.e("attachment", "attachment getTipsType ");
                                        } else if (attachment.getTipsType() == 666) {
                                            if (mChatDialogCallBack != null) {
                                                mChatDialogCallBack.chatDialogCallBack();
                                            }
                                            Log.e("attachment", "attachment getTipsType ");
                                        } else if (attachment.getTipsType() == 2002) {
                                            try {
                                                if (AgoraAVChatActivity.isActive) {
                                                    continue;
                                                }

                                                String uid = attachment.getUid();
                                                int callType = attachment.getAVChatType();
                                                String appface = attachment.getTappface();
                                                String nickname = attachment.getNickname();

                                                AgoraAVChatManager.getInstance().setPeerNickname(nickname);
                                                AgoraAVChatManager.getInstance().setPeerAvatar(appface);
                                                AgoraAVChatManager.getInstance().setPeerUid(uid);
                                                AgoraAVChatManager.getInstance().setCallType(callType);
                                                Activity top = ActivityTracker.getTopActivity();
                                                if (top != null) {
                                                    top.startActivity(new Intent(top, SimulateCallActivity.class));
                                                }
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }
                                        } else if (attachment.getTipsType() == 504) {
                                            try {
                                                Activity activity = ActivityTracker.getTopActivity();
                                                if (activity != null && !TextUtils.isEmpty(attachment.getMsg())) {
                                                    PushTipDialog dialog = new PushTipDialog(activity, attachment.getMsg());
                                                    dialog.show();
                                                }
                                            } catch (Exception e) {
                                            }
                                        } else if (attachment.getTipsType() == 505) {
                                            try {
                                                if (!TextUtils.isEmpty(attachment.getMsg())) {
                                                    CommonUtils.showToast(attachment.getMsg());
                                                }
                                            } catch (Exception e) {
                                            }
                                        } else if (attachment.getTipsType() == 511) {
                                            try {
                                                Activity activity = ActivityTracker.getTopActivity();
                                                if (activity != null && !TextUtils.isEmpty(attachment.getMsg())) {
                                                    PushTipDialog dialog = new PushTipDialog(activity, attachment.getMsg());
                                                    dialog.setButtonText(R.string.topup_now);
                                                    dialog.setButtonListener(v -> {
                                                        dialog.dismiss();
                                                        activity.startActivity(new Intent(activity, PayActivity.class));
                                                    });
                                                    dialog.show();
                                                }
                                            } catch (Exception e) {

                                            }
                                        } else if (attachment.getTipsType() == 506) {
                                            try {
                                                EventisVideoCouponNUMChange event = new EventisVideoCouponNUMChange();
                                                event.setMsg(attachment.getMsg());
                                                EventDispatcher.getDefault().post(event);
                                            } catch (Exception e) {

                                            }
                                        } else if (attachment.getTipsType() == 507) {
                                            try {
                                                Activity activity = ActivityTracker.getTopActivity();
                                                if (activity != null) {
                                                    getDialog3(activity);
                                                }
                                            } catch (Exception e) {
                                            }
                                        } else if (attachment.getTipsType() == 508) {
                                            // 依次检查通知权限、悬浮窗权限和后台弹出权限
                                            Activity activity = ActivityTracker.getTopActivity();
                                            if (activity != null)
                                                if (!NotificationPermissionHelper.isNotificationEnabled(activity)) {
                                                    try {
                                                        new NotificationSettingDialog(activity).show();
                                                        UserSession.getInstance().getPreferences().put(
                                                                "system_notification_tips_time",
                                                                System.currentTimeMillis());
                                                    } catch (Exception e) {
                                                        Logger.getInstance().logException(e);
                                                    }
                                                } else if (!Settings.canDrawOverlays(activity)) {
                                                    PopBackDialog dialog = new PopBackDialog(activity);
                                                    try {
                                                        dialog.show();
                                                    } catch (Exception e) {
                                                        Logger.getInstance().logException(e);
                                                    }
                                                } else if (!OverlayPermissionHelper.INSTANCE.canShowInBackground(activity)) {
                                                    PopBackDialog dialog = new PopBackDialog(activity);
                                                    try {
                                                        dialog.show();
                                                    } catch (Exception e) {
                                                        Logger.getInstance().logException(e);
                                                    }
                                                }
                                        } else if (attachment.getTipsType() == 509) {
                                            try {
                                                Activity activity = ActivityTracker.getTopActivity();
                                                if (activity != null) {
                                                    PerfectUserInfoDialog dialog = new PerfectUserInfoDialog(activity);
                                                    dialog.show();
                                                }
                                            } catch (Exception e) {
                                            }
                                        } else if (attachment.getTipsType() == 517) {
                                            Activity activity = ActivityTracker.getTopActivity();
                                            if (activity != null && activity instanceof LiveRoomActivity)
                                                ((LiveRoomActivity) activity).showExitDialog();

                                        } else if (attachment.getTipsType() == 510) {
                                            try {
                                                String appface = attachment.getAppface();
                                                String nickname = attachment.getNickname();
                                                String tipMsg = attachment.getMsg();
                                                String roomid = attachment.getRoomid();

                                                Activity activity = ActivityTracker.getTopActivity();
                                                if (activity != null) {
                                                    BaseDialogFragment dialog = LiveInviteFragment.Companion.newInstance(tipMsg, nickname, roomid, appface);
                                                    if (activity instanceof FragmentActivity)
                                                        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                                                }
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }
                                        } else if (attachment.getTipsType() == 516) {
                                            try {
                                                final Activity activity = ActivityTracker.getTopActivity();
                                                if (activity != null) {
                                                    final ConfirmDialog msDialog = new ConfirmDialog(activity);
                                                    msDialog.setMessage(attachment.getMsg());
                                                    msDialog.setConfirmButton(CommonUtils.getString(R.string.details),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    if (!TextUtils.isEmpty(attachment.getUrl())) {
                                                                        if (activity instanceof AgoraAVChatActivity || activity instanceof LiveRoomActivity) {
                                                                            LiveWebDialog liveWebDialog = new LiveWebDialog(activity, attachment.getUrl());
                                                                            liveWebDialog.show();
                                                                        } else {
                                                                            if (activity instanceof FragmentActivity) {
                                                                                AppRouter.routeAction(new WeakReference<>(activity), "webview",
                                                                                        attachment.getUrl());
                                                                            }
                                                                        }
                                                                    }
                                                                    msDialog.dismiss();
                                                                }
                                                            });
                                                    msDialog.setCancelButton(CommonUtils.getString(R.string.iknow),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    msDialog.dismiss();
                                                                }
                                                            });
                                                    msDialog.show();
                                                }
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }
                                        } else if (attachment.getTipsType() == 555) {
                                            try {
                                                final Activity activity = ActivityTracker.getTopActivity();
                                                if (activity != null) {
                                                    final ConfirmDialog msDialog = new ConfirmDialog(activity);
                                                    msDialog.setMessage(attachment.getMsg());
                                                    String btn2 = !TextUtils.isEmpty(attachment.getBtn2()) ? attachment.getBtn2() :
                                                            CommonUtils.getString(R.string.details);
                                                    String btn1 = !TextUtils.isEmpty(attachment.getBtn1()) ? attachment.getBtn1() :
                                                            CommonUtils.getString(R.string.iknow);
                                                    msDialog.setConfirmButton(btn2,
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    String url = attachment.getUrl();
                                                                    if (!TextUtils.isEmpty(url)) {
                                                                        if (url.contains("http")) {
                                                                            if (activity instanceof AgoraAVChatActivity || activity instanceof LiveRoomActivity) {
                                                                                LiveWebDialog liveWebDialog = new LiveWebDialog(activity,
                                                                                        url);
                                                                                liveWebDialog.show();
                                                                            } else {
                                                                                if (activity instanceof FragmentActivity) {
                                                                                    AppRouter.routeAction(new WeakReference<>(activity), "webview",
                                                                                            url);
                                                                                }
                                                                            }
                                                                        } else {
                                                                            if (!TextUtils.isEmpty(url) && "startLive".equalsIgnoreCase(url)) {
                                                                                startLiveFromSystemNotification(activity);
                                                                            } else if (!TextUtils.isEmpty(url) &&
                                                                                    "funTown".equalsIgnoreCase(url)) {
                                                                                Intent i = new Intent(activity,
                                                                                        FullScreenGameListActivity.class);
                                                                                activity.startActivity(i);
                                                                            }
                                                                        }
                                                                    }
                                                                    msDialog.dismiss();
                                                                }
                                                            });
                                                    msDialog.setCancelButton(btn1,
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    msDialog.dismiss();
                                                                }
                                                            });
                                                    msDialog.show();
                                                }
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }
                                        } else if (attachment.getTipsType() == 513) {
                                            String tipMsg = attachment.getMsg();
                                            Log.d("NIMManager", "xdf msg is " + attachment);
                                            Activity activity = ActivityTracker.getTopActivity();
                                            if (activity != null && activity instanceof LiveRoomActivity) {
                                                TipDialogFragment tipDialogFragment = new TipDialogFragment();
                                                if (tipMsg != null) {
                                                    tipDialogFragment.setContent(tipMsg);
                                                }
                                                tipDialogFragment.setCancelText(CommonUtils.getString(R.string.understood));
                                                tipDialogFragment.setConfirmText(CommonUtils.getString(R.string.join_now));
                                                tipDialogFragment.setOnConfirmClickListener(v -> ((LiveRoomActivity) activity).showHostList());

                                                if (activity instanceof FragmentActivity) {
                                                    tipDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                                                }
                                            }
                                        } else if (attachment.getTipsType() == 512) {
                                            String tipMsg = attachment.getMsg();
                                            Log.d("NIMManager", "xdf msg is " + attachment);
                                            Activity activity = ActivityTracker.getTopActivity();
                                            if (activity != null && activity instanceof LiveRoomActivity && tipMsg != null) {
                                                ((LiveRoomActivity) activity).showJoinDialog(tipMsg);
                                            }
                                        } else if (attachment.getTipsType() == 515) {
                                            try {
                                                final Activity activity = ActivityTracker.getTopActivity();
                                                if (activity != null) {
                                                    final boolean autoOpenFirstGame = attachment.shouldAutoOpenFirstGame();
                                                    final ConfirmDialog msDialog = new ConfirmDialog(activity);
                                                    msDialog.setMessage(attachment.getMsg());
                                                    msDialog.setConfirmButton(CommonUtils.getString(R.string.go_have_fun),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    if (activity instanceof LiveRoomActivity) {
                                                                        ((LiveRoomActivity) activity).onGameLoadFailed(autoOpenFirstGame);
                                                                    } else if (activity instanceof P2PMessageActivity) {
                                                                        ((P2PMessageActivity) activity).showGameTop(autoOpenFirstGame);
                                                                    } else if (activity instanceof FragmentActivity) {
                                                                        getPartyGuideParty(activity, autoOpenFirstGame);
                                                                    }
                                                                    msDialog.dismiss();
                                                                }
                                                            });
                                                    msDialog.setCancelButton(CommonUtils.getString(R.string.iknow),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    msDialog.dismiss();
                                                                }
                                                            });
                                                    msDialog.show();
                                                }
                                            } catch (Exception e) {
                                                Logger.getInstance().logException(e);
                                            }
                                        } else if (attachment.getTipsType() == 514) {
                                            String tipMsg = attachment.getMsg();
                                            Log.d("NIMManager", "xdf msg is " + attachment);
                                            Activity activity = ActivityTracker.getTopActivity();
                                            if (activity != null) {
                                                TipDialogFragment tipDialogFragment = new TipDialogFragment();
                                                if (tipMsg != null) {
                                                    tipDialogFragment.setContent(tipMsg);
                                                }
                                                tipDialogFragment.setCancelText(CommonUtils.getString(R.string.understood));
                                                tipDialogFragment.setConfirmText("");

                                                if (activity instanceof FragmentActivity) {
                                                    tipDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                                                }
                                            }
                                        }
                                    } else {
                                        if (ClubMsgTypeEnum.getClubMsgTypeEnum(msg) ==
                                                ClubMsgTypeEnum.avchat_audio ||
                                                ClubMsgTypeEnum.getClubMsgTypeEnum(msg) ==
                                                        ClubMsgTypeEnum.avchat_video) {
                                            AVChatCustomAttachment attachment = (AVChatCustomAttachment) msg.getAttachment();
                                            removeGameIncomingCallView(attachment.getRt_id());
                                            Log.d("AgoraAVChat", "same session " + AgoraAVChatManager.getInstance().isCurrentRoom(attachment.getRt_id()) + " id " +
                                                    attachment.getRt_id());
                                            if (AgoraAVChatManager.getInstance().isCurrentRoom(attachment.getRt_id())) {
                                                AgoraAVChatManager.getInstance().setEndEvent(CallEndEvent.PEER_DISCONNECTED);
                                                if (attachment.getCode() == 23) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "超时", 23);
                                                } else if (attachment.getCode() == 21) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "未接听 女挂断", 21);
                                                    AVChatSoundPlayer.getInstance().stopRingtone();
                                                } else if (attachment.getCode() == 22) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "未接听 男挂断", 22);
                                                    AVChatSoundPlayer.getInstance().stopRingtone();
                                                } else if (attachment.getCode() == 24) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "余额不足 无法接听", 24);
                                                } else if (attachment.getCode() == 25) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "未接听 其他", 25);
                                                } else if (attachment.getCode() == 251) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "未接听 加入不了渠道", 251);
                                                } else if (attachment.getCode() == 252) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "未接听 没有权限", 252);
                                                } else if (attachment.getCode() == 27) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "男取消去电", 27);
                                                } else if (attachment.getCode() == 28) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "女取消去电", 28);
                                                } else if (attachment.getCode() == 29) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "接口异常挂断", 29);
                                                } else if (attachment.getCode() == 15) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "接通 其他", 15);
                                                } else if (attachment.getCode() == 14) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "接通 余额不足", 14);
                                                } else if (attachment.getCode() == 151) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "接通 涉黄 挂断", 151);
                                                } else if (attachment.getCode() == 12) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "接通 挂断", 12);
                                                    AVChatSoundPlayer.getInstance().stopRingtone();
                                                } else if (attachment.getCode() == 11) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "接通 挂断", 11);
                                                    AVChatSoundPlayer.getInstance().stopRingtone();
                                                } else if (attachment.getCode() == 16) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "接通 挂断", 12);
                                                    AVChatSoundPlayer.getInstance().stopRingtone();
                                                } else if (attachment.getCode() == 17) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "接通 余额不足", 14);
                                                } else if (attachment.getCode() == 18) {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            "接通 挂断", 12);
                                                } else {
                                                    AgoraAVChatManager.getInstance().hangUp(true,
                                                            attachment.getMsg(), 0);
                                                }

                                                Analytics.logEvent("analy_chart_hungup_type", "same_session");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(
                                new RequestCallbackWrapper<List<RecentContact>>() {
                                    @Override
                                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                                        int unreadNum = 0;
                                        if (recents != null) {

                                            for (RecentContact recent : recents) {
                                                if (!recent.getFromAccount().equals("911"))
                                                    if (recent.getSessionType() == SessionTypeEnum.P2P) {
                                                        unreadNum += recent.getUnreadCount();
                                                    }
                                            }
                                        }

                                        SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(unreadNum);
                                        ReminderManager.getInstance().setDefaultUnread(unreadNum);
                                        showLockPush(unreadNum);
                                    }
                                });
                    }
                }, true);
    }

    /**
     * While the screen is locked, new messages bring up the lock-screen notice with the unread
     * count.
     */
    private void showLockPush(int count) {
        Context context = AppContext.get();
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (count > 0 && keyguard != null && keyguard.isKeyguardLocked()) {
            context.startActivity(new Intent(context, LockPushActivity.class).putExtra("count", count)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    public void getPartyGuideParty(Activity activity) {
        getPartyGuideParty(activity, false);
    }

    public void getPartyGuideParty(Activity activity, boolean autoOpenFirstGame) {
        Intent intent = new Intent(activity, FullScreenGameListActivity.class);
        intent.putExtra("extra_auto_open_first_game", autoOpenFirstGame);
        activity.startActivity(intent);
    }

    private void startLiveFromSystemNotification(Activity activity) {
        if (activity == null) {
            return;
        }
        final Activity sourceActivity = activity;
        HashMap map = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/live/party/get_seal_v2"), new RequestParams(map), new TypedJsonResponseHandler<GetSealResponse>(GetSealResponse.class) {
            @Override
            public void onSuccess(GetSealResponse response) {
                if (response.result != 1) {
                    CommonUtils.showToast(response.msg);
                    return;
                }
                LiveAndPartyPrepareActivity.start(sourceActivity, 2);
            }

            @Override
            public void onFailure(Throwable e) {
                Logger.getInstance().logFailure(e);
                CommonUtils.showToastRes(R.string.fail_to_net);
            }
        });
    }

    /**
     * 注册消息过滤器，仅打印日志，不忽略任何消息
     */
    private void registerIMMessageFilter() {
        NIMClient.getService(MsgService.class).registerIMMessageFilter(new IMMessageFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                Log.e("message", "message  " + message.getContent());
                return false;
            }
        });
    }

    /**
     * 注册全局通知观察者
     */
    private void registerGlobalObservers(boolean register) {
        registerBroadcastMessages(register);
    }

    /**
     * 监听广播消息
     */
    private void registerBroadcastMessages(boolean register) {
        Observer<BroadcastMessage> broadcastMessageObserver = new Observer<BroadcastMessage>() {
            @Override
            public void onEvent(BroadcastMessage broadcastMessage) {
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeBroadcastMessage(broadcastMessageObserver, register);
    }

    /**
     * 监听当前登录用户的在线状态
     */
    private void registerKickOutListener(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(code -> {
            Logger.getInstance().logInfo("netease_im", "User status changed to: " + code);
            if (code.wontAutoLogin()) {
                LoginManager.getInstance().reportNeteaseFailTrace();
                Logger.getInstance().logInfo("netease_im", "User status changed to: wontAutoLogin");
                String kickOutMsg = CommonUtils.getString(R.string.im_account_exception);
                if (code == StatusCode.KICKOUT || code == StatusCode.FORBIDDEN) {
                    kickOutMsg = CommonUtils.getString(R.string.im_account_kickout);
                }
                if (UserSession.getInstance().isLoggedIn()) {
                    try {
                        Activity activity = ActivityTracker.getTopActivity();
                        showKickOutDialog(kickOutMsg, new WeakReference<>(activity));
                    } catch (Exception e) {
                        Logger.getInstance().logError("netease_im", e);
                    }
                }
            }

        }, register);
    }

    public void showKickOutDialog(String msg, WeakReference<Activity> activityWeakReference) {
        try {
            final ConfirmDialog dialog = new ConfirmDialog(activityWeakReference.get());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage(msg);
            dialog.setConfirmButton(CommonUtils.getString(R.string.ok3),
                    v -> {
                        dialog.dismiss();
                        ActivityTracker.finishAllExcept(activityWeakReference.get());
                        Intent intent2 = new Intent(activityWeakReference.get(), LoginActivity.class);
                        activityWeakReference.get().startActivity(intent2);
                        activityWeakReference.get().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.page_alpha_out);
                        activityWeakReference.get().finish();
                    });
            dialog.show();
            LoginManager.getInstance().logout();
        } catch (Exception e) {
            LoginManager.getInstance().logout();
            Log.e("sym", e.getMessage());
        }
    }

    /**
     * 注册语言切换监听
     */
    private void registerLocaleReceiver(boolean register) {
        if (register) {
            updateLocale();
            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            AppContext.get().registerReceiver(localeReceiver, filter);
        } else {
            AppContext.get().unregisterReceiver(localeReceiver);
        }
    }


    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                updateLocale();
            }
        }
    };


    private void updateLocale() {
        Context context = AppContext.get();
        NimStrings strings = new NimStrings();
        strings.status_bar_multi_messages_incoming = context.getString(R.string.nim_status_bar_multi_messages_incoming);
        strings.status_bar_image_message = context.getString(R.string.nim_status_bar_image_message);
        strings.status_bar_audio_message = context.getString(R.string.nim_status_bar_audio_message);
        strings.status_bar_custom_message = context.getString(R.string.nim_status_bar_custom_message);
        strings.status_bar_file_message = context.getString(R.string.nim_status_bar_file_message);
        strings.status_bar_location_message = context.getString(R.string.nim_status_bar_location_message);
        strings.status_bar_notification_message = context.getString(R.string.nim_status_bar_notification_message);
        strings.status_bar_ticker_text = context.getString(R.string.nim_status_bar_ticker_text);
        strings.status_bar_unsupported_message = context.getString(R.string.nim_status_bar_unsupported_message);
        strings.status_bar_video_message = context.getString(R.string.nim_status_bar_video_message);
        strings.status_bar_hidden_message_content = context.getString(R.string.nim_status_bar_hidden_msg_content);
        NIMClient.updateStrings(strings);
    }

    public void getOrCancelMissionInfo(final Activity activity, int missionId, boolean isAccept) {
        if (isAccept) {
            if (!AgoraAVChatManager.getInstance().isCallActive()) {
                AgoraSummaryManager.getInstance().dismiss();
                HashMap map = CommonUtils.getBaseParams();
                map.put("id", String.valueOf(missionId));
                HttpRestClient.postDefault(ApiUrls.getUrl("/social/mission/get"), new RequestParams(map), new FlexibleJsonResponseHandler(MissionGetResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            MissionGetResponse re = (MissionGetResponse) response;
                            if (re.getData() != null) {
                                Activity activity2 = activity;
                                if (activity2 instanceof CallSummaryActivity) {
                                    activity2 = ActivityTracker.getTopActivity();
                                }
                                if (activity2 != null && !activity2.isFinishing() && !activity2.isDestroyed())
                                    addMissionIncomingLayout(activity2, re.getData(), missionId);
                                Log.i("missionId", "missionId = " + missionId);
                            }
                        }
                    }
                });
            }
        } else {
            if (mMissionIncomingView != null) {
                mMissionIncomingView.removeMission(missionId);
            }
            Activity top = ActivityTracker.getTopActivity();
            if (top instanceof AppointmentChatActivity) {
                ((AppointmentChatActivity) top).onMissionCanceled();
            }
        }
    }


    private void showVipDialog(CheckVipV2Bean bean, Activity activity) {
        new VipJoinDialog(activity, bean).show();
    }

    private void getDialog3(Activity activity) {
        HashMap map = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/dialog/checkVipV2"), new RequestParams(map), new FlexibleJsonResponseHandler(CheckVipV2DataBean.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CheckVipV2DataBean bean = (CheckVipV2DataBean) response;
                    if (bean.getData() != null) {
                        if (bean.getData().isRemind() == 1 && !TextUtils.isEmpty(bean.getData().getMsg())) {
                            showVipDialog(bean.getData(), activity);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    private void addIncomingCallView(Activity activity, String userUid, String tappface, int notificationType,
                                     int source, ImCheckResponse.ImCheck data, boolean addBlacklist, String from_type, String rt_id) {

        FrameLayout view = (FrameLayout) ((ViewGroup) activity.getWindow().getDecorView())
                .findViewById(android.R.id.content);
        if (mIncomingCallView == null || mIncomingCallActivity == null || mIncomingCallActivity.get() != activity) {
            mIncomingCallView = new IncomingCallView(activity);
            mIncomingCallActivity = new WeakReference<>(activity);
        }
        data.setRt_id(rt_id);
        mIncomingCallView.show(view, userUid, notificationType, 1, tappface, "", "", data, rt_id, from_type, source, addBlacklist);
    }

    private void addGameIncomingCallView(FullScreenGameListActivity activity, String userUid, String tappface,
                                         int notificationType, int source, ImCheckResponse.ImCheck data,
                                         boolean addBlacklist, String from_type, String rt_id) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        GameIncomingCallView currentView = getGameIncomingCallView();
        if (currentView != null && currentView.isShowing()) {
            return;
        }
        if (currentView != null) {
            currentView.dismiss();
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout view = (FrameLayout) decorView.findViewById(android.R.id.content);
        if (view == null || view.findViewById(R.id.game_incoming_call_layout) != null) {
            return;
        }

        if (data != null) {
            final GameIncomingCallView view2 = new GameIncomingCallView(activity);
            mGameIncomingCallView = new WeakReference<>(view2);
            view2.setOnRemoveListener(callView -> {
                if (getGameIncomingCallView() == callView) {
                    mGameIncomingCallView = null;
                }
            });
            data.setRt_id(rt_id);
            view2.show(view, userUid, tappface, notificationType, source, data, addBlacklist, from_type, rt_id);
        }
    }

    private void removeGameIncomingCallView(String rtId) {
        GameIncomingCallView currentView = getGameIncomingCallView();
        if (currentView == null) {
            return;
        }
        if (currentView.matchesRtId(rtId)) {
            currentView.dismiss();
            mGameIncomingCallView = null;
            return;
        }
        if (!currentView.isShowing()) {
            mGameIncomingCallView = null;
        }
    }

    private GameIncomingCallView getGameIncomingCallView() {
        return mGameIncomingCallView == null ? null : mGameIncomingCallView.get();
    }

    private void imCheck(String userUid, int notificationType, String from_type, String rt_id, String tappface) {
        // 检查
        RechargeHelper chatHelper;
        chatHelper = new RechargeHelper();
        chatHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                if (response != null) {
                    AgoraAVChatManager.getInstance().setPeerAvatar(tappface);

                    ImCheckResponse re = (ImCheckResponse) response;
                    if (re.getResult() == 1) {
                        if (re.getData() != null) {
                            if (from_type != null && from_type.equals("yueliao")) {
                                try {
                                    CommonUtils.vibrate(AppContext.get(), 500L);
                                } catch (Exception e) {
                                    Logger.getInstance().logException(e);
                                }
                            }
                            Activity activity = ActivityTracker.getTopActivity();
                            if (activity != null && activity.getClass().toString().equals(MissionApplyActivity.class.toString())) {
                                ((MissionApplyActivity) activity).showSuccess(userUid, tappface);
                                DelayedTaskRunner.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AVChatLauncher.launchCheckedCall(userUid, notificationType, 0, re.getData(), true, from_type, rt_id);
                                        activity.finish();
                                    }
                                }, 1000L);
                            } else {
                                if (activity instanceof FullScreenGameListActivity) {
                                    FullScreenGameListActivity gameActivity = (FullScreenGameListActivity) activity;
                                    if (gameActivity.isGameVisible()) {
                                        addGameIncomingCallView(gameActivity, userUid, tappface, notificationType, 0,
                                                re.getData(), true, from_type, rt_id);
                                        return;
                                    }
                                }
                                if (AgoraAVChatActivity.showCallEndPage && activity != null) {
                                    addIncomingCallView(activity, userUid, tappface, notificationType, 0, re.getData(), true, from_type, rt_id);
                                } else {
                                    AVChatLauncher.launchCheckedCall(userUid, notificationType, 0, re.getData(), true, from_type, rt_id);
                                }
                            }
                        }
                    } else {
                        if (re.getResult() == -5) {
                            AVChatLauncher.launchCheckedCall(userUid, notificationType, 0, re.getData(), false, from_type, rt_id);
                        } else if (re.getResult() != -10011) {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                }
            }
        });
        chatHelper.agoraAVChatReceiveCheck(null, rt_id);
    }

    private void addMissionIncomingLayout(Activity activity, MissionGetResponse.MissionUserInfo child, int id) {
        FrameLayout view = (FrameLayout) ((ViewGroup) activity.getWindow().getDecorView())
                .findViewById(android.R.id.content);
        if (mMissionIncomingView == null || mMissionIncomingActivity == null || mMissionIncomingActivity.get() != activity) {
            mMissionIncomingView = new MissionIncomingView(activity);
            mMissionIncomingActivity = new WeakReference<>(activity);
        }
        mMissionIncomingView.show(view, child, id);
    }

}
