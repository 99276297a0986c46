/*
 * Hosts the five bottom tabs of the home screen and drives a chain of server requests that decides
 * which startup dialogs appear. onCreate wires the tab views, applies the hidden and focused tabs
 * stored in preferences, and calls initAfterLaunch, which restores cached data, fills the gift
 * caches and dirty-word filter, and replays any push payload after a delay. The profile check
 * gates the dialog chain: only a complete profile goes on to the tip popup, then the /dialog
 * queue, then the VIP check. Lifecycle callbacks refresh unread counts, task status, config and
 * the floating call window, and many delayed callbacks share the handler field, which onDestroy
 * clears.
 */
package com.lanlarex.qy.main.activity;

import com.gyf.immersionbar.ImmersionBar;
import org.greenrobot.eventbus.EventBus;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppStartHelper;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import app.util.CommonUtils;
import app.util.NotificationPermissionHelper;
import app.util.OverlayPermissionHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.rxbus2.RxBus;
import com.netease.nim.uikit.ChatDialogNoticeCallBack;
import com.netease.nim.uikit.NIMInitManager;
import com.netease.nim.uikit.TodayCallBack;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.session.helper.SystemMessageUnreadManager;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.qy.vicq.R;
import com.lanlarex.qy.LoginState;
import com.lanlarex.qy.agora.summary.AgoraSummaryManager;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.NewRewardDialog;
import com.lanlarex.qy.base.view.dialog.NotificationSettingDialog;
import com.lanlarex.qy.base.view.dialog.PopBackDialog;
import com.lanlarex.qy.base.view.dialog.RegisterRewordDialog;
import com.lanlarex.qy.base.view.dialog.UpdateAppFaceDialog;
import com.lanlarex.qy.base.view.dialog.VipChargeDialog;
import com.lanlarex.qy.base.view.dialog.VipJoinDialog;
import com.lanlarex.qy.bean.CheckVipV2Bean;
import com.lanlarex.qy.bean.CheckVipV2DataBean;
import com.lanlarex.qy.bean.IMPushBean;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.bean.http.ActicityTaskResponse;
import com.lanlarex.qy.bean.http.BackpackGetResponse;
import com.lanlarex.qy.bean.http.CfgResourceResponse;
import com.lanlarex.qy.bean.http.CheckUpdateResponse;
import com.lanlarex.qy.bean.http.DialogResponse;
import com.lanlarex.qy.bean.http.FirstChargeResponse;
import com.lanlarex.qy.bean.http.GetSignedCfgResponse;
import com.lanlarex.qy.bean.http.IMDirkWordResponse;
import com.lanlarex.qy.bean.http.MatchAnchorResponse;
import com.lanlarex.qy.bean.http.MsgPushResponse;
import com.lanlarex.qy.bean.http.NewRewardResponse;
import com.lanlarex.qy.bean.http.RegRewordV2Response;
import com.lanlarex.qy.bean.http.SkillGirlResponse;
import com.lanlarex.qy.bean.http.TaskMyResponse;
import com.lanlarex.qy.bean.http.TipMainResponse;
import com.lanlarex.qy.bean.http.TipMainResponseData;
import com.lanlarex.qy.bean.http.dynamic.DynamicMsgResponse;
import com.lanlarex.qy.bean.http.pay.PayProportionResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.find.view.FindPopupDialog;
import com.lanlarex.qy.find.view.FindPopupListener;
import com.lanlarex.qy.h5.activity.H5WebViewActivity;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.live.fragment.LiveTabFragment;
import com.lanlarex.qy.live.util.FloatImageWindow;
import com.lanlarex.qy.live.util.FloatVideoUtils;
import com.lanlarex.qy.live.util.PkProcessManager;
import com.lanlarex.qy.login.activity.LoginActivity;
import com.lanlarex.qy.login.activity.PerfectDataActivity;
import com.lanlarex.qy.login.activity.RegActivity;
import com.lanlarex.qy.login.activity.SkillSelectActivity;
import com.lanlarex.qy.main.bean.EventisVideoCouponNUMChange;
import com.lanlarex.qy.main.bean.PartyGuidePartyResponseBean;
import com.lanlarex.qy.me.fragment.MyBoyFragment;
import com.lanlarex.qy.me.fragment.MyGirlIncomeFragment;
import com.lanlarex.qy.msg.MsgFragment;
import com.lanlarex.qy.msg.activity.OfficialMsgActivity;
import com.lanlarex.qy.msg.reminder.ReminderItem;
import com.lanlarex.qy.msg.reminder.ReminderManager;
import com.lanlarex.qy.msg.session.SessionHelper;

import dd.AppContext;
import prefs.PreferenceStore;

import fd.BigGiftHelper;

import gf.BadgeUpdater;

import config.LoginManager;

import io.agora.rtc.RtcEngine;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jc.CouponDialog;

import pay.UpdateChecker;

import session.UserSession;

import app.dialog.MatchChatDialog;
import app.dialog.PerfectUserInfoDialog;
import app.dialog.SayHelloSignInDialog;
import app.dialog.SignInDialog;

import mb.DirtyWordFilter;

import base.BaseLiveFragment;

import app.route.AppRouter;

import qc.ActivityTaskDialog;

import call.AudioCallMode;

import wb.MatchFragment;

import app.find.HomeFindFragment;

public class MainActivity extends BaseActivity implements ReminderManager.UnreadListener, View.OnClickListener, TodayCallBack {
    private static final String TAG = "MainActivity";
    /**
     * Slots are indexed 0 find, 1 feed, 2 message, 3 my and 4 live, following initViews; tabImages
     * and tabFragments use the same indexes, and a fragment slot stays null until its tab is first
     * selected.
     */
    private View[] tabViews = new View[5];
    private ImageView[] tabImages = new ImageView[5];
    private BaseLiveFragment[] tabFragments = new BaseLiveFragment[5];
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * -1 means no tab is selected yet, so the first selectTab call has no previous image to
     * deselect.
     */
    private int currentTab = -1;
    private CouponDialog couponDialog;
    private TextView unreadCountView;
    /**
     * Last unread total from ReminderManager; updateUnreadBadge shows it only when it is above
     * zero.
     */
    private int unreadCount;

    private Handler handler = new Handler();
    private ImageView myMsgImage;
    private UpdateAppFaceDialog dailyLayerDialog;
    private boolean appStarted = false;
    /**
     * onResume passes this to TimeUtil.checkIsTimeOut with 30000 ms and updates it only when that
     * check passes, which limits how often recent contacts are re-queried.
     */
    long lastSyncTime = 0;

    /**
     * Attempt counters for fetchGiftList and fetchBackpack; each call increments its counter
     * before sending, and onFailure retries only while the counter is below 3, so at most three
     * requests go out.
     */
    private int giftRetryCount = 0;
    private int bagRetryCount = 0;
    /**
     * Time of the last first back press, in milliseconds.
     */
    private long lastBackPressTime = 0;
    private NewRewardDialog newRewardDialog;
    /**
     * 开通VIP弹窗
     */
    private VipChargeDialog checkVipDialog;

    private ImageView chargeTipsGif;
    private ImageView closeAnimalImage;
    private RelativeLayout chargeTipsButton;
    private SignInDialog signedCfgDialog;
    /**
     * Latest push payload, taken from the cached preference, the pushMsg extra or a NIM
     * notification attachment; parsePushMessage works on the value passed at call time.
     */
    private String pushMessage;
    private String jumpKey;
    private String jumpValue;
    /**
     * Preference file dirty_word_file_settings, assigned in initAfterLaunch before fetchDirtyWords
     * runs, because that request's success handler writes into it.
     */
    private PreferenceStore settingsStore;
    private int userInfoRetryCount = 0;
    /**
     * Set in initAfterLaunch; delayed activity-task dialogs take their Context from it when they
     * fire.
     */
    private WeakReference activityRef;
    SayHelloSignInDialog matchGirlDialog;
    private MatchChatDialog matchChatDialog;
    /**
     * Set by the first fetchTaskStatus call and not cleared in this class; once true, every
     * onResume refetches task status and refreshes big-gift data.
     */
    private boolean needsTaskRefresh;
    /**
     * Room of a pending floating call window; showAudioFloat and showVideoFloat only record it
     * with the mode flag, onResume displays the matching window, and closing that window sets it
     * back to null.
     */
    private EnterRoomResponse.RoomInfo floatRoomInfo = null;
    private boolean floatIsVideo = false;

    /**
     * A press more than 2000 ms after the stored time only records the new time; a press within
     * 2000 ms moves the task to the back. Example: a press at 10000 is stored, a press at 11500
     * (1500 ms later) backgrounds the app, while one at 12500 would just be stored again.
     */
    private void handleBackPress(){
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime > 2000){
            lastBackPressTime = now;
        }else{
            moveToBackground();
        }
    }

    /**
     * Posts float_auth as "1" or "0" from the floating-window permission state; the response is
     * only logged, and an exception while building the request is logged instead of thrown.
     */
    private void uploadFloatWindowAuth(boolean floatAuth) {
        Log.e("checkPushAuth", "checkFloatWindow  notificationEnabled  " + floatAuth);

        try {
            HashMap params = CommonUtils.getBaseParams();
            params.put("float_auth", (floatAuth ? "1" : "0"));

            HttpRestClient.postDefault(ApiUrls.getUrl("/user/floatAuth"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class, false) {
                @Override
                public void onSuccess(HttpBaseResponse data) {
                    Log.e("checkPushAuth", "checkFloatWindow  " + data.getCode());
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.d(TAG, "checkFloatWindow failed", error);
                }
            });

        } catch (Exception e1) {
            app.core.Logger.getInstance().logException(e1);
        }
    }

    /*上传接口权限*/
    private void uploadPushAuth(boolean notificationEnabled) {
        // Same pattern as uploadFloatWindowAuth, posting push_auth from whether notifications are
        // enabled.
        Log.e("checkPushAuth", "isPush  " + notificationEnabled);

        try {
            HashMap params = CommonUtils.getBaseParams();
            params.put("push_auth", (notificationEnabled ? "1" : "0"));

            HttpRestClient.postDefault(ApiUrls.getUrl("/user/pushAuth"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class, false) {
                @Override
                public void onSuccess(HttpBaseResponse data) {
                    Log.e("checkPushAuth", "checkPushAuth  " + data.getCode());
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.d(TAG, "checkPushAuth failed", error);
                }
            });

        } catch (Exception e1) {
            app.core.Logger.getInstance().logException(e1);
        }
    }

    private void checkAppUpdate() {
        UpdateChecker updateChecker = new UpdateChecker();
        updateChecker.checkUpdate(this);
    }


    private void checkVipReminder() {
        final HashMap params = CommonUtils.getBaseParams();
        // The VIP charge dialog appears only for result 1 with isRemind equal to the string "1",
        // and a tap outside closes it.
        HttpRestClient.postDefault(ApiUrls.getUrl("/dialog/checkVip"), new RequestParams(params), new FlexibleJsonResponseHandler(CfgResourceResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                final CfgResourceResponse resourceData = (CfgResourceResponse) data;
                if (resourceData.getResult() == 1) {
                    if ("1".equals(resourceData.getData().getIsRemind())) {
                        checkVipDialog = new VipChargeDialog(MainActivity.this, resourceData.getData());
                        checkVipDialog.setCanceledOnTouchOutside(true);
                        checkVipDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e(TAG, "error: " + error);
            }
        });
    }

    /**
     * moveTaskToBack(true) sends the whole task to the back instead of finishing, so this activity
     * and its tab fragments stay alive.
     */
    private void moveToBackground() {
        moveTaskToBack(true);
    }

    /**
     * Returns the cached fragment for a slot, or creates and caches it on first use. Slot 3 picks
     * the income page when the session gender is 2 and the boy page otherwise, decided once at
     * creation. Callers must pass 0 to 4, which selectTab checks first.
     */
    private BaseLiveFragment getTabFragment(int position) {
        BaseLiveFragment fragment = tabFragments[position];
        if (fragment != null) {
            return fragment;
        }
        switch (position) {
            case 0:
                fragment = HomeFindFragment.newInstance();
                break;
            case 1:
                fragment = MatchFragment.newInstance();
                break;
            case 2:
                fragment = MsgFragment.newInstance();

                break;
            case 3:
                if (UserSession.getInstance().getGender() == 2) {
                    fragment = MyGirlIncomeFragment.newInstance();

                } else {
                    fragment = MyBoyFragment.newInstance();
                }
                break;
            case 4:
                fragment = LiveTabFragment.newInstance();
                break;
        }
        tabFragments[position] = fragment;
        return fragment;
    }

    private void fetchBackpack() {
        // Counting before sending, with the < 3 check in onFailure, gives the first call plus two
        // retries. Example: failures at counts 1 and 2 retry, a failure at count 3 stops.
        bagRetryCount++;
        HashMap params = CommonUtils.getBaseParams();

        HttpRestClient.postDefault(ApiUrls.getUrl("/u/bag/get"), new RequestParams(params), new FlexibleJsonResponseHandler(BackpackGetResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                // Only result 1 updates GiftCache; other results are neither retried nor reported.
                if (data.getResult() == 1) {
                    BackpackGetResponse giftList = (BackpackGetResponse) data;
                    GiftCache.getInstance().setBackpackList(giftList.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.d(TAG, "API_U_BAG_GET onFailure: " + error.getMessage());
                if (bagRetryCount < 3) {
                    fetchBackpack();
                }
            }
        });
    }

    /**
     * Builds and shows the non-cancelable dialog only while matchGirlDialog is null; the field is
     * not cleared in this class, so once it exists later calls, including later todayCallBack
     * results, show nothing.
     */
    private void showMatchGirlDialog(List data) {
        if (matchGirlDialog == null) {
            matchGirlDialog = new SayHelloSignInDialog(this);
            matchGirlDialog.setGirls(data);
            matchGirlDialog.setCancelable(false);
            matchGirlDialog.setCanceledOnTouchOutside(false);
            if (matchGirlDialog.isShowing()) {
                matchGirlDialog.dismiss();
            }
            matchGirlDialog.show();
        }
    }

    /**
     * 日常切图
     */
    private void showDailyGuideLayer() {
        // Reached from dialog-queue code 4; the layer dialog appears only when data.layer is 1 and
        // cannot be closed with back or an outside tap.
        HashMap params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/event/daily_guide_layer"), new RequestParams(params),
                new FlexibleJsonResponseHandler(CheckUpdateResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                        if (data.getResult() == 1) {
                            CheckUpdateResponse fc = (CheckUpdateResponse) data;
                            if (fc.getData() != null && fc.getData().getLayer() == 1) {
                                dailyLayerDialog = new UpdateAppFaceDialog(MainActivity.this);
                                //点击外部不消失
                                dailyLayerDialog.setCanceledOnTouchOutside(false);
                                dailyLayerDialog.setCancelable(false);
                                dailyLayerDialog.show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                });
    }
    private void fetchTipPopup() {
        // First step of the startup dialog chain for a complete profile: a pop value of 1 shows
        // the tip popup, whose click continues with fetchDialogQueue, while any other pop value or
        // a network failure goes straight to fetchDialogQueue. A non-1 result or null data ends
        // the chain here, so neither the queue nor the VIP check runs.
        HashMap params = CommonUtils.getBaseParams();

        HttpRestClient.postDefault(ApiUrls.getUrl("/dialog/tipV2"), new RequestParams(params),
                new FlexibleJsonResponseHandler(TipMainResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                        if (data.getResult() == 1) {
                            TipMainResponse response = (TipMainResponse) data;
                            TipMainResponseData dialog = response.getData();
                            if (dialog != null) {
                                if (dialog.isPop() == 1) {
                                    showTipPopup(dialog);
                                } else {
                                    fetchDialogQueue();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        fetchDialogQueue();
                    }
                });
    }
    private void fetchDialogQueue() {
        HashMap params = CommonUtils.getBaseParams();

        // The server returns an array of dialog codes, handled in order within one pass, so
        // several dialogs can open together. Example: [3, 9] fetches the sign-in config and shows
        // the coupon dialog. Codes 5, 7 and unknown values do nothing.
        HttpRestClient.postDefault(ApiUrls.getUrl("/dialog"), new RequestParams(params), new FlexibleJsonResponseHandler(DialogResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                if (data.getResult() == 1) {
                    final DialogResponse dialog = (DialogResponse) data;
                    if (dialog.getData() != null){
                        for (int j = 0; j < dialog.getData().length; j++) {
                            if (dialog.getData()[j] == 1){
                                showRegBonus();
                            }else if (dialog.getData()[j] == 3){
                                //签到打卡
                                fetchSignedCfg();
                            }else if (dialog.getData()[j] == 4){
                                //日常切图
                                showDailyGuideLayer();
                            }else if (dialog.getData()[j] == 5){
                                // 此类型不弹窗
                            }else if (dialog.getData()[j] == 6){
                                // Code 6 applies only to sessions whose gender is 2.
                                if (UserSession.getInstance().getGender() == 2){
                                    PerfectUserInfoDialog perfectUserInfoDialog = new PerfectUserInfoDialog(MainActivity.this);
                                    perfectUserInfoDialog.show();
                                }
                            }else if (dialog.getData()[j] == 7){
                                // 此类型不弹窗
                            } else if (dialog.getData()[j] == 8) {
                                fetchActivityTasks();
                            } else if (dialog.getData()[j] == 9) {
                                // Reuses a coupon dialog created earlier, including one made by
                                // fetchDailyLoginBonus, which also carries that method's
                                // bind-phone listener.
                                if (couponDialog == null) {
                                    couponDialog = new CouponDialog(MainActivity.this);
                                }
                                couponDialog.show();
                            }
                        }
                    }
                }

                // Outside the result check, so the VIP step follows the queue whatever the result;
                // onFailure does the same, keeping the chain going.
                checkVipV2();
            }

            @Override
            public void onFailure(Throwable error) {
                checkVipV2();
            }
        });
    }
    /**
     * 首页开通会员弹窗
     */
    private void checkVipV2() {
        // Only gender 2 sessions are checked; the join dialog needs result 1, isRemind 1 and a
        // non-empty message, and a new dialog is built on each hit.
        if (UserSession.getInstance().getGender() == 2){
            HashMap params = CommonUtils.getBaseParams();

            HttpRestClient.postDefault(ApiUrls.getUrl("/dialog/checkVipV2"), new RequestParams(params), new FlexibleJsonResponseHandler(CheckVipV2DataBean.class) {
                @Override
                public void onSuccess(HttpBaseResponse data) {
                    if (data.getResult() == 1) {
                        CheckVipV2DataBean dialog = (CheckVipV2DataBean) data;
                        if (dialog.getData() != null){
                            if (dialog.getData().isRemind() == 1) {
                                if (!TextUtils.isEmpty(dialog.getData().getMsg())) {
                                    showVipV2Dialog(dialog.getData());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        }
    }

    private void fetchGiftList() {
        // Same three-attempt limit as fetchBackpack, tracked through giftRetryCount.
        giftRetryCount++;
        HashMap params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/social/gift/giftlistV2"), new RequestParams(params), new FlexibleJsonResponseHandler(IMGiftBeanResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                if (data != null && data.getResult() == 1) {
                    IMGiftBeanResponse giftList = (IMGiftBeanResponse) data;
                    // The cache is filled only when the IM list is present; the other five lists
                    // are passed through without checks.
                    if (giftList.getData() != null && giftList.getData().getIm_giftlist() != null) {
                        GiftCache.getInstance().setGiftList(giftList.getData().getIm_giftlist(), giftList.getData().getOff_giftlist(),
                                giftList.getData().getSweet_giftlist(), giftList.getData().getLucky_giftlist(), giftList.getData().getIm1v1_giftlist(), giftList.getData().getParty_giftlist());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (giftRetryCount < 3) {
                    fetchGiftList();
                }
            }
        });
    }

    private void fetchDynamicMessages() {
        HashMap params = CommonUtils.getBaseParams();

        HttpRestClient.postDefault(ApiUrls.getUrl("/feed/users/message"), new RequestParams(params), new FlexibleJsonResponseHandler(DynamicMsgResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                if (data.getResult() == 1) {
                    DynamicMsgResponse msgData = (DynamicMsgResponse) data;
                    if (msgData.getData() != null) {
                        msgData.getData().getIsnew();
                        msgData.getData().getAppface();
                    }
                }


                // Runs for every successful response whatever its result, so the message tab
                // refreshes after each recent-contacts pass; the cast and call are guarded so a
                // failure is only logged.
                try {
                    if (tabFragments[2] != null) {
                        ((MsgFragment) tabFragments[2]).refreshAdapter();
                    }

                } catch (Exception e) {
                    app.core.Logger.getInstance().logException(e);
                }

            }
        });
    }

/**
 * Copies the server's push and privacy settings into the session preferences. Most flags are
 * stored as true when the server value is 0, e.g. strange 0 gives setting_stranger true;
 * only_video and video_auth are stored as true when they are 1, and imdnd_sex, imdnd_approve and
 * strange_realtime are stored as received.
 */
private void fetchPushSettings() {
    HashMap params = CommonUtils.getBaseParams();

    HttpRestClient.postDefault(ApiUrls.getUrl("/pushsetting/get"), new RequestParams(params), new FlexibleJsonResponseHandler(MsgPushResponse.class) {
        @Override
        public void onSuccess(HttpBaseResponse data) {
            if (data.getResult() == 1) {
                MsgPushResponse msgData = (MsgPushResponse) data;
                if (msgData.getData() != null) {
                    MsgPushResponse.MsgPush pushSetting = msgData.getData();
                    Log.i("HttpRestClient","auth = " + pushSetting.getVideo_auth() + "uservideo  = " + pushSetting.getOnly_video());
                    PreferenceStore store = UserSession.getInstance().getPreferences();
                    store.put("setting_stranger", pushSetting.getStrange() == 0);
                    store.put("setting_preview", pushSetting.getPreview() == 0);
                    store.put("setting_sweet", pushSetting.getSweet() == 0);
                    store.put("dynamic_Flag", pushSetting.getDynamic() == 0);
                    store.put("setting_fee", pushSetting.getTips() == 0);
                    store.put("setting_popularize", pushSetting.getPopularize() == 0);
                    store.put("setting_begin", pushSetting.getLive() == 0);
                    // fast_chat_voice and fast_chat_video each feed two keys, here and in
                    // setting_sppedaudio and setting_sppedviedo, so each pair holds the same value
                    // after a sync.
                    store.put("fast_chat_voice", pushSetting.getFast_chat_voice() == 0);
                    store.put("fast_chat_video", pushSetting.getFast_chat_video() == 0);
                    store.put("fast_chat_audio", pushSetting.getOnly_video() == 1);
                    store.put("fast_chat_audio_Auth", pushSetting.getVideo_auth() == 1);
                    store.put("imdnd_night", pushSetting.getImdnd_night() == 0);
                    store.put("setting_prevent", pushSetting.getImdnd() == 0);
                    store.put("setting_imdnd_sex", pushSetting.getImdnd_sex());
                    store.put("setting_imdnd_approve", pushSetting.getImdnd_approve());
                    store.put("strange_realtime", pushSetting.getStrange_realtime());
                    store.put("setting_sppedaudio", pushSetting.getFast_chat_voice() == 0);
                    store.put("setting_sppedviedo", pushSetting.getFast_chat_video() == 0);
                    store.put("hidden_location", pushSetting.getHidden_location() == 0);
                    store.put("shield_contact", pushSetting.getShield_contact() == 0);
                    store.put("hidden_wtop1", pushSetting.getHidden_wtop1() == 0);
                    store.put("showInvisible_Flag", pushSetting.getInvisible() == 0);
                    store.put("showSterious_Flag", pushSetting.getMystery() == 0);
                    store.put("setting_yueliao", pushSetting.getYueliao() == 0);
                    store.put("setting_link_mis", pushSetting.getLinkmic() == 0);
                    store.put("setting_pk_invite", pushSetting.getPk_invite_set() == 0);
                    store.put("setting_vip_invisible", pushSetting.getMinvisible() == 0);
                }
            }
        }
    });
}

    /**
     * Result 1 refreshes task status and, when the response carries a dialog, replaces any visible
     * reward dialog and clears the first-login flag. Result 24 shows the coupon dialog, whose bind
     * button opens RegActivity with request code 100; onActivityResult calls this method again
     * after RESULT_OK. Any other result shows the server message as a toast.
     */
    private void fetchDailyLoginBonus() {
        HashMap params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/event/daily_login_bonus"), new RequestParams(params),
                new FlexibleJsonResponseHandler(NewRewardResponse.class, false) {
                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                        NewRewardResponse rewardData = (NewRewardResponse) data;
                        if (rewardData.getResult() == 1) {
                            fetchTaskStatus();
                            if (rewardData.getData() != null && rewardData.getData().getDialog() != null) {
                                // Dismissing the old one first keeps this method from leaving two
                                // reward dialogs open.
                                if (newRewardDialog != null && newRewardDialog.isShowing()) {
                                    newRewardDialog.dismiss();
                                }
                                newRewardDialog = new NewRewardDialog(MainActivity.this, rewardData.getData().getDialog().getIcon(),
                                        rewardData.getData().getDialog().getContent(), rewardData.getData().getDialog().getTips());
                                newRewardDialog.show();
                                UserSession.getInstance().setFirstLogin(false);
                            }
                        }else if (rewardData.getResult() == 24) {
                            // The bind listener is attached only when the dialog is created here;
                            // an existing dialog is reused as it is.
                            if (couponDialog == null) {
                                couponDialog = new CouponDialog(MainActivity.this);
                                couponDialog.setOnBindClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(MainActivity.this, RegActivity.class);
                                        intent.putExtra("bind", true);
                                        MainActivity.this.startActivityForResult(intent, 100);
                                        if (couponDialog != null){
                                            couponDialog.dismiss();
                                        }
                                    }
                                });
                            }
                            // Dismiss followed by show re-presents the same instance when it is
                            // already visible.
                            if (couponDialog.isShowing()){
                                couponDialog.dismiss();
                            }
                            couponDialog.show();
                        } else{
                            CommonUtils.showToast(rewardData.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.d(TAG, "getNewUserLoginReword failed", error);
                    }
                });
    }

    /**
     * Waits 1500 ms before asking for the registration bonus. The delay uses a new Handler rather
     * than the handler field, so onDestroy does not cancel it; the isDestroyed and isFinishing
     * check stops the request once the activity is gone.
     */
    private void showRegBonus() {
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                HashMap params = CommonUtils.getBaseParams();
                HttpRestClient.postDefault(ApiUrls.getUrl("/dialog/reg_bonus_v2"), new RequestParams(params),
                        new FlexibleJsonResponseHandler(RegRewordV2Response.class) {
                            @Override
                            public void onSuccess(HttpBaseResponse data) {
                                RegRewordV2Response bonus = (RegRewordV2Response) data;
                                if (data.getResult() == 1) {
                                    // A bonus needs result 1 and a non-empty list; it updates
                                    // AudioCallMode's coupon texts, posts
                                    // EventisVideoCouponNUMChange on EventBus for subscribers,
                                    // then shows the reward dialog.
                                    if (bonus.getData() != null && bonus.getData().getList().size() > 0) {
                                        AudioCallMode.setBtnCouponMsg(bonus.getData().getBtn_coupon_msg());
                                        AudioCallMode.setCouponDes(bonus.getData().getBtn_coupon_msg());
                                        EventBus.getDefault().post(new EventisVideoCouponNUMChange());
                                        new RegisterRewordDialog(MainActivity.this, bonus.getData()).show();
                                    }
                                }
                            }
                        });
            }
        }, 1500);
    }
    /**
     * Schedules one dialog per returned task, each delayed by its interval string read as seconds:
     * an interval of "30" becomes 30 * 1000 = 30000 ms. A non-numeric interval makes
     * Integer.parseInt throw inside onSuccess, which stops scheduling the remaining tasks.
     */
    private void fetchActivityTasks() {
        HashMap params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/task/getActivity"), new RequestParams(params),
                new FlexibleJsonResponseHandler(ActicityTaskResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                        if (data.getResult() == 1) {
                            ActicityTaskResponse bonus = (ActicityTaskResponse) data;
                            if (bonus.getData() != null) {
                                for (ActicityTaskResponse.ActicityTask task :bonus.getData()) {
                                    int delay = Integer.parseInt(task.getInterval());
                                    // handler is null after onDestroy, so nothing new is scheduled
                                    // then; onDestroy also removes callbacks already queued.
                                    if (handler != null) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Checked when the callback fires rather than when
                                                // it was scheduled: the dialog is skipped if the
                                                // activity is no longer running or a call is in
                                                // progress.
                                                if (isActivityRunning() && !AgoraSummaryManager.getInstance().isInCall()) {
                                                    new ActivityTaskDialog((Context) activityRef.get(), task).show();
                                                }
                                            }
                                        }, delay * 1000);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void fetchTaskStatus() {
        // Marks that task status has been requested so later onResume calls repeat it. Result 1
        // with data 1 shows the my-tab dot and other data hides it; a non-1 result shows the
        // server message.
        if (!needsTaskRefresh) {
            needsTaskRefresh = true;
        }
        HashMap params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/task/light_my_v2"), new RequestParams(params),
                new FlexibleJsonResponseHandler(TaskMyResponse.class, false) {
                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                        if (data.getResult() == 1) {
                            TaskMyResponse response = (TaskMyResponse) data;
                            boolean lighted = response.getData() == 1;
                            updateMyMsgVisibility(lighted);
                        } else{
                            CommonUtils.showToast(data.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.d(TAG, "getTaskData failed", error);
                    }
                });
    }

    private void openOfficialMsg() {
        Intent intent = new Intent(this, OfficialMsgActivity.class);
        startActivity(intent);
    }

    // 处理推送消息
    private boolean handleH5Notification(Intent intent) {
        // Returns true only when notification_extra_bundle has notification_type 4 with a
        // non-empty title and target; the web page then opens 1890 ms later and pageJump stops
        // routing. Any other intent returns false and opens nothing.
        if (intent == null) {
            return false;
        }

        Bundle extraBundle = intent.getBundleExtra("notification_extra_bundle");
        if (extraBundle != null && extraBundle.getInt("notification_type") == 4) {
            String title = extraBundle.getString("notification_webview_title");

            String target = extraBundle.getString("notification_target");
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(target)) {
                final Intent intentWeb = new Intent(this, H5WebViewActivity.class);
                intentWeb.putExtra("hall_master_data", target);
                intentWeb.putExtra("title", title);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intentWeb);
                    }
                }, 1890);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the fragment to home_content_main only on first use, then shows it and hides every
     * other created tab fragment in one transaction, so all stay in the manager and keep their
     * state. commitAllowingStateLoss lets the switch go through even after state has been saved,
     * for example from a delayed pageJump.
     */
    private void switchFragment(Fragment fragment, boolean addIt) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (addIt) {
            fragmentTransaction.add(R.id.home_content_main, fragment);
        }

        for (BaseLiveFragment otherFragment : tabFragments) {
            if (otherFragment != null) {
                if (fragment.equals(otherFragment)) {
                    fragmentTransaction.show(otherFragment);
                } else {
                    fragmentTransaction.hide(otherFragment);
                }
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Sums unread counts over peer-to-peer contacts, skipping the account "911"; e.g. P2P counts
     * of 2 and 3 plus 4 from "911" give 5. A null list gives 0. The total goes to both unread
     * managers, then fetchDynamicMessages refreshes the message tab.
     */
    public void refreshRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                int unReadNum = 0;
                if (recents != null) {
                    for (RecentContact r : recents) {
                        if (!r.getFromAccount().equals("911") && r.getSessionType() == SessionTypeEnum.P2P) {
                            unReadNum += r.getUnreadCount();
                        }
                    }
                }
                SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(unReadNum);
                ReminderManager.getInstance().setDefaultUnread(unReadNum);
                fetchDynamicMessages();
            }
        });
    }

    /**
     * Starts the receive check for the room id; the outcome arrives in
     * RechargeResultHandler.result, which keeps uid, type, source, avatar and push bean for
     * launching the call or opening chat.
     */
    private void handleImRecharge(String uid, int type, String fromType, String rtId, String tappface, IMPushBean.PushBean ctrl) {
        RechargeHelper rechargeHelper = new RechargeHelper();
        rechargeHelper.setRechargeResultListener(new RechargeResultHandler(this, tappface,
                fromType, uid, type, rtId, ctrl));
        rechargeHelper.agoraAVChatReceiveCheck(null, rtId);
    }

    /**
     * Called once from onCreate. It reads the jump extras, restores and then refreshes the
     * dirty-word list, starts the profile check, caches gifts and backpack, initialises the pay
     * helper, and handles the launch push payload and notification tip; appStarted is set partway
     * so onResume can later recheck the profile.
     */
    private void initAfterLaunch() {
        Intent intent = getIntent();
        jumpKey = intent.getStringExtra("jump_key");
        jumpValue = intent.getStringExtra("jump_value");
        activityRef = new WeakReference<MainActivity>(this);
        PreferenceStore dirtyWordSettings = PreferenceStore.getInstance(MainActivity.this, "dirty_word_file_settings");
        settingsStore = dirtyWordSettings;
        // Restores the last saved list first so filtering works before fetchDirtyWords returns; an
        // empty stored string makes Gson return null, which falls back to an empty list.
        String dirtyWord = (String) settingsStore.get("dirty_word", "");
        IMDirkWordResponse dirkWords = new Gson().fromJson(dirtyWord, IMDirkWordResponse.class);
        if (dirkWords != null && dirkWords.getData() != null){
            DirtyWordFilter.getInstance().setWords(dirkWords.getData());
        }else{
            DirtyWordFilter.getInstance().setWords(new String[]{});
        }
        // Starts the profile check that leads into the startup dialog chain.
        fetchUserInfoCheck();

        //首页点击跳转tab
        if (!TextUtils.isEmpty(jumpKey)) {
            pageJump(jumpKey, jumpValue);
        }
        // Cleared after use; onNewIntent reads a fresh key from each new intent.
        jumpKey = null;
        fetchGiftList();
        fetchBackpack();
        UserSession.getInstance().getPayHelper().init(true, this);
        fetchDirtyWords();
        // From here on onResume may rerun fetchUserInfoCheck when LoginManager reports the check
        // expired.
        appStarted = true;

        try {
            String cacheStr = (String) UserSession.getInstance().getPreferences().get("open_mimpushbean", "");
            // A payload cached under open_mimpushbean wins over the pushMsg extra and is emptied
            // after reading, so it is handled once.
            if (!TextUtils.isEmpty(cacheStr)) {
                pushMessage = cacheStr;
                UserSession.getInstance().getPreferences().put("open_mimpushbean", "");
            } else {
                pushMessage = intent.getStringExtra("pushMsg");
            }

            //延迟处理推送消息
            parsePushMessage(pushMessage);
// 初次提示 提示时间戳
            if (UserSession.getInstance().getGender() == 1) {
                // For gender 1 the tip runs on the first launch and then only after 7 * 24 * 60 *
                // 60 * 1000 = 604,800,000 ms, one week, which fits in an int. showNotificationTip
                // itself acts only for gender 2, so this branch mainly keeps the stored timestamps
                // current.
                boolean SYSTEM_NOTIFICATION_TIPS_TIME_WEATHER = (Boolean) UserSession.getInstance().getPreferences().get("SYSTEM_NOTIFICATION_TIPS_TIME_WEATHER", false);//初次提示
                long laststtmp = (Long) UserSession.getInstance().getPreferences().get("system_notification_tips_time", 0L);//提示时间戳
                if (!SYSTEM_NOTIFICATION_TIPS_TIME_WEATHER) {
                    UserSession.getInstance().getPreferences().put("SYSTEM_NOTIFICATION_TIPS_TIME_WEATHER", true);
                    UserSession.getInstance().getPreferences().put("system_notification_tips_time", System.currentTimeMillis());
                    showNotificationTip();
                } else {
                    if (System.currentTimeMillis() - laststtmp > 7 * 24 * 60 * 60 * 1000) {
                        UserSession.getInstance().getPreferences().put("system_notification_tips_time", System.currentTimeMillis());
                        showNotificationTip();
                    }
                }
            } else {
                // Other genders call it on every launch; it then decides by gender and current
                // permissions.
                showNotificationTip();
            }

            Log.e("checkPushAuth", "----start------  ");
            // Reports current notification and floating-window permission states on every launch;
            // any exception in this block is logged.
            uploadPushAuth(NotificationPermissionHelper.areNotificationsEnabled(MainActivity.this));
            uploadFloatWindowAuth(AndPermissionCheck.isFloatWindowOpAllowed(MainActivity.this));
        } catch (Exception e) {
            Log.e("lazyHandlerInitInfo", "lazyHandlerInitInfo  " + e.getMessage());
        }
    }

    /**
     * For gender 2 only, waits 15000 ms, then asks for the first missing permission in order:
     * notifications, overlay drawing, background popups. Only the notification prompt records
     * system_notification_tips_time. Each show is wrapped so a failure to show is logged rather
     * than thrown from the callback.
     */
    private void showNotificationTip() {
        if (UserSession.getInstance().getGender() == 2) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 没有通知权限
                    if (!NotificationPermissionHelper.areNotificationsEnabled(MainActivity.this)) {
                        Log.i("SystemNotificationDialog", "currtime ---- " + (System.currentTimeMillis() - lastBackPressTime));
                        try {
                            //弹窗 通知权限
                            new NotificationSettingDialog(MainActivity.this).show();
                            UserSession.getInstance().getPreferences().put("system_notification_tips_time", System.currentTimeMillis());
                        } catch (Exception e) {
                            app.core.Logger.getInstance().logException(e);
                        }

                        //开启通知 没有悬浮窗权限
                    } else if (!Settings.canDrawOverlays(MainActivity.this)) {
                        PopBackDialog popBackDialog = new PopBackDialog(MainActivity.this);
                        try {
                            popBackDialog.show();
                        } catch (Exception e) {
                            app.core.Logger.getInstance().logException(e);
                        }
                    } else if (!OverlayPermissionHelper.INSTANCE.hasBackgroundPopupPermission(MainActivity.this)) {
                        PopBackDialog popBackDialog = new PopBackDialog(MainActivity.this);
                        try {
                            popBackDialog.show();
                        } catch (Exception e) {
                            app.core.Logger.getInstance().logException(e);
                        }
                    }
                }
            }, 15000);
        }
    }

    /**
     * Handles the payload 1000 ms later on the handler; strings of two characters or fewer, such
     * as "{}", are ignored. Type 234 runs the IM time check, 300 opens chat with from_uid, 2003
     * opens official messages and 301 opens a dynamic's detail when present; other types do
     * nothing, and parse errors or exceptions are only logged.
     */
    private void parsePushMessage(final String msg) {

// 启动推送消息链接
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(msg) && msg.length() > 2) {
                        IMPushBean ctrl = null;
                        try {
                            ctrl = JSON.parseObject(msg, IMPushBean.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (ctrl == null) {
                            Log.d(TAG, "dev invalid push bean.");
                            return;
                        }

                        if (ctrl.getType() == 234) {
                            checkImTimeExpired(ctrl.getData());
                        } else if (ctrl.getType() == 300) {
                            SessionHelper.startP2PChat(MainActivity.this, ctrl.getData().getFrom_uid() + "", null, ctrl.getData().getNickname());
                        } else if (ctrl.getType() == 2003) {
                            openOfficialMsg();
                        } else if (ctrl.getType() == 301) {
                            Dynamic dynamic = ctrl.getData().getDynamic();
                            if (dynamic != null) {
                                AppRouter.openDynamicDetailRequest(0, dynamic, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("parsePushMsg", "parsePushMsg  " + e.getMessage());
                }
            }
        }, 1000);
    }

    /**
     * onCreate registers and onDestroy unregisters, so unread updates reach onUnreadChanged only
     * while the activity exists.
     */
    private void registerReminder(boolean register) {
        if (register) {
            ReminderManager.getInstance().addListener(this);
        } else {
            ReminderManager.getInstance().removeListener(this);
        }
    }

    private void initViews() {
        chargeTipsButton = (RelativeLayout) findViewById(R.id.bottom_charge_tips_btn);
        chargeTipsGif = (ImageView) findViewById(R.id.iv_charge_tips_animation_gif);
        closeAnimalImage = (ImageView) findViewById(R.id.app_close_animal_img);
        unreadCountView = (TextView) findViewById(R.id.home_message_unread_view);
        myMsgImage = (ImageView) findViewById(R.id.home_my_msgimg);

        tabViews[0] = findViewById(R.id.home_find);
        tabViews[1] = findViewById(R.id.home_feed);
        tabViews[2] = findViewById(R.id.home_msg);
        tabViews[3] = findViewById(R.id.home_my);
        tabViews[4] = findViewById(R.id.home_live);
        tabImages[0] = (ImageView) findViewById(R.id.home_find_img);
        tabImages[1] = (ImageView) findViewById(R.id.home_feed_img);
        tabImages[2] = (ImageView) findViewById(R.id.home_msg_img);
        tabImages[3] = (ImageView) findViewById(R.id.home_my_img);
        tabImages[4] = (ImageView) findViewById(R.id.home_live_img);
        // Each tab view carries its index as tag; onClick unboxes the tag to pick the tab.
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] != null) {
                tabViews[i].setOnClickListener(this);
                tabViews[i].setTag(i);
            }
        }
        // The live tab starts hidden; onStart hides it again after each config load.
        tabViews[4].setVisibility(View.GONE);
    }

    /**
     * Shows the floating banner only for a non-empty URL, loading it as an animated GIF when the
     * URL ends with "gif" and as a still image otherwise.
     */
    private void showChargeTipsBanner(String url) {
        if (TextUtils.isEmpty(url)) return;
        chargeTipsButton.setVisibility(View.VISIBLE);
        if (url.endsWith("gif")) {
            Glide.with(this)
                    .asGif()
                    .load(url)
                    .into(chargeTipsGif);

        } else {
            Glide.with(this)
                    .load(url)
                    .into(chargeTipsGif);
        }
        // Tapping the image joins the guide party; the close button hides the banner and clears
        // the image. Each call sets both listeners again.
        chargeTipsGif.setOnClickListener(v -> joinGuideParty());
        closeAnimalImage.setOnClickListener(v -> {
            chargeTipsButton.setVisibility(View.GONE);
            if (chargeTipsGif != null) {
                chargeTipsGif.clearAnimation();
                chargeTipsGif.setImageResource(0);
            }
        });
    }

    /**
     * The dialog is built and bound only on the first call; later calls reshow that same instance
     * without rebinding new data. Confirming dismisses it and requests the daily login bonus,
     * which can lead to the reward or coupon dialog.
     */
    private void showSignedDialog(GetSignedCfgResponse.GetSignedCfg data) {
        if (signedCfgDialog == null) {
            signedCfgDialog = new SignInDialog(this);
            signedCfgDialog.bindSignedCfg(data);
            signedCfgDialog.setCancelable(false);
            signedCfgDialog.setCanceledOnTouchOutside(false);
            signedCfgDialog.setListener(new SignInDialog.OnSignInConfirmListener() {
                @Override
                public void onConfirm() {
                    if (signedCfgDialog != null) {
                        signedCfgDialog.dismiss();
                    }
                    fetchDailyLoginBonus();
                }
            });
        }
        if (signedCfgDialog.isShowing()) {
            signedCfgDialog.dismiss();
        }
        signedCfgDialog.show();
    }
    /**
     * Shows the server popup through the fragment manager, then sets a listener whose click,
     * whatever its event, continues the startup chain with fetchDialogQueue.
     */
    private void showTipPopup(final TipMainResponseData data) {
        FindPopupDialog.Companion companion = FindPopupDialog.Companion;
        FindPopupDialog popup = companion.newInstance(data);
        popup.showDialog(getSupportFragmentManager());
        FindPopupListener listener=new FindPopupListener(){

            @Override
            public void onPopupClick(int eventId, String eventClickType, String eventData) {
                fetchDialogQueue();
            }
        };
        popup.setPopupListener(listener);
    }

    private void showVipV2Dialog(CheckVipV2Bean data) {
        VipJoinDialog dialog = new VipJoinDialog(this, data);
        dialog.show();
    }

    /**
     * Plays a 500 ms linear pulse: scale goes 1.25, 0.75, then 1.0 on both axes while alpha dips
     * from 1.0 to 0.85 and back.
     */
    private void bounceView(View targetView) {
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.25f, 0.75f, 1.0f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.25f, 0.75f, 1.0f);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.85f, 1.0f);

        // 使用 ofPropertyValuesHolder 创建动画
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targetView, scaleXHolder, scaleYHolder, alphaHolder);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator()); // 设置插值器
        animator.start();
    }

    /**
     * Reuses one dialog; new data is set even while it is visible, and show runs only when it is
     * hidden, so match notices update one dialog instead of stacking.
     */
    private void startChatDialog(MatchAnchorResponse.MatchAnchorBean data) {
        Log.d(TAG, "dev match notice show dialog");
        if (matchChatDialog == null ) {
            matchChatDialog = new MatchChatDialog(this);
            matchChatDialog.setCancelable(false);
            matchChatDialog.setCanceledOnTouchOutside(true);
        }
        matchChatDialog.setData(data);
        if (!matchChatDialog.isShowing()) {
            matchChatDialog.show();
        }
    }

    /*提交权限*/
    private void uploadAuthority() {
        // Called on each onResume to report isOpenNotice as "1" or "0"; the response is not acted
        // on.
        Map params = CommonUtils.getBaseParams();
        params.put("isOpenNotice", NotificationPermissionHelper.areNotificationsEnabled(MainActivity.this) ? "1" : "0");
        HttpRestClient.postDefault(ApiUrls.getUrl("/v1-1/user/updateAuthority"), new RequestParams(params), new FlexibleJsonResponseHandler(IMGiftBeanResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                if (data != null) {
                    data.getResult();
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Clears the call summary state, then posts the push's time and rt_id. Result 1 enters the
     * recharge check with type set to the push bean's type minus 2, e.g. 3 becomes 1; any other
     * result opens chat with the push's uid. Failures and exceptions are only logged.
     */
    private void checkImTimeExpired(IMPushBean.PushBean ctrl) {
        AgoraSummaryManager.getInstance().clear();

        try {
            Map params = CommonUtils.getBaseParams();
            params.put("time", ctrl.getTime() + "");
            params.put("rt_id", ctrl.getRt_id());

            HttpRestClient.postDefault(ApiUrls.getUrl("/social/im/checkImTimeExpired"), new RequestParams(params), new FlexibleJsonResponseHandler(TaskMyResponse.class, false) {
                @Override
                public void onSuccess(HttpBaseResponse data) {
                    if (data.getResult() == 1) {
                        String uid = ctrl.getUid();
                        int type = ctrl.getType() - 2;
                        String fromType = ctrl.getFrom_type();
                        String rtId = ctrl.getRt_id();
                        String tappface = ctrl.getTappface();
                        handleImRecharge(uid, type, fromType, rtId, tappface, ctrl);
                    } else {
                        SessionHelper.startP2PChat(MainActivity.this, ctrl.getUid() + "", null, ctrl.getNickname());
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.d(TAG, "checkImTime failed", error);
                }
            });
        } catch (Exception e2) {
            app.core.Logger.getInstance().logException(e2);
        }

    }

    /**
     * Records the check time in LoginManager, which onResume reads back through isCheckExpired.
     * unfinish 1 opens the profile page with the current avatar and nickname, 2 opens skill
     * selection, and any other value runs the task, push-setting and dialog-chain requests.
     */
    public void fetchUserInfoCheck() {
        LoginManager.getInstance().setLastCheckTime(System.currentTimeMillis());
        userInfoRetryCount++;
        HashMap params = CommonUtils.getBaseParams();

        HttpRestClient.postDefault(ApiUrls.getUrl("/check/finsih_userinfo"), new RequestParams(params), new FlexibleJsonResponseHandler(CfgResourceResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                final CfgResourceResponse resourceData = (CfgResourceResponse) data;
                if (resourceData.getResult() == 1) {
                    if (resourceData.getData() != null) {
                        if (resourceData.getData().getUnfinish() == 1) {
                            //首次完善信息
                            Intent intentPerfect = new Intent(MainActivity.this, PerfectDataActivity.class);
                            intentPerfect.putExtra("appface", resourceData.getData().getAppface());
                            intentPerfect.putExtra("nickname", resourceData.getData().getNickname());
                            startActivity(intentPerfect);
                        } else if (resourceData.getData().getUnfinish() == 2) {
                            Intent skillIntent = new Intent(MainActivity.this, SkillSelectActivity.class);
                            startActivity(skillIntent);
                        } else {
                            fetchTaskStatus();
                            fetchPushSettings();
                            fetchTipPopup();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // userInfoRetryCount is not reset in this class, so retries stop once two attempts
                // have been counted in total, including those started from onResume.
                if (userInfoRetryCount < 2) {
                    fetchUserInfoCheck();
                }
            }
        });
    }


    /**
     * Shows the guide-party banner when status is 1 and the image URL is non-empty.
     */
    public void fetchGuideParty() {
        HashMap params = CommonUtils.getBaseParams();

        HttpRestClient.postDefault(ApiUrls.getUrl("/user/isGuideParty"), new RequestParams(params), new FlexibleJsonResponseHandler(FirstChargeResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                if (data.getResult() == 1) {
                    FirstChargeResponse fc = (FirstChargeResponse) data;
                    if (fc.getData() != null && fc.getData().getStatus() == 1) {
                        if (!TextUtils.isEmpty(fc.getData().getGitUrl())) {
                            showChargeTipsBanner(fc.getData().getGitUrl());
                        }
                    }
                }
            }
        });
    }


    /**
     * Replaces the filter word list and saves the whole response as JSON under dirty_word, which
     * initAfterLaunch reads back on the next launch.
     */
    public void fetchDirtyWords() {
        HashMap params = CommonUtils.getBaseParams();

        HttpRestClient.postDefault(ApiUrls.getUrl("/social/im/dirty_word"), new RequestParams(params), new FlexibleJsonResponseHandler(IMDirkWordResponse.class, false) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                if (data.getResult() == 1) {
                    IMDirkWordResponse mapsResponse = (IMDirkWordResponse) data;
                    settingsStore.put("dirty_word", new Gson().toJson(mapsResponse));
                    DirtyWordFilter.getInstance().setWords(mapsResponse.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.d(TAG, "getIMDirtyWord failed", error);
            }
        });
    }

    /**
     * 加入新手派对
     */
    public void joinGuideParty() {
        // Type 1 opens the party room as a non-owner with the returned name and id; type 2 opens
        // chat with the returned id; other types do nothing.
        HashMap params = CommonUtils.getBaseParams();

        HttpRestClient.postDefault(ApiUrls.getUrl("/live/party/guideParty"), new RequestParams(params),
                new FlexibleJsonResponseHandler(PartyGuidePartyResponseBean.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                        if (data.getResult() == 1) {
                            PartyGuidePartyResponseBean response = (PartyGuidePartyResponseBean) data;
                            if (response.getData() != null) {
                                if (response.getData().getType() == 1) { //派对
                                    Intent intent = new Intent();
                                    intent.setClass(MainActivity.this, LiveRoomActivity.class);
                                    intent.putExtra("is-room-owner", false);
                                    intent.putExtra("room-name", response.getData().getName());
                                    intent.putExtra("room-id", response.getData().getId());
                                    startActivity(intent);
                                } else if (response.getData().getType() == 2) { //im聊天
                                    SessionHelper.startP2PChat(MainActivity.this, response.getData().getId(), null, response.getData().getName());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Reached from dialog-queue code 3; the sign-in dialog needs both data and its cfg.
     */
    public void fetchSignedCfg() {
        HashMap params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/task/get_signed_cfg"), new RequestParams(params), new FlexibleJsonResponseHandler(GetSignedCfgResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                if (data.getResult() == 1) {
                    GetSignedCfgResponse response = (GetSignedCfgResponse) data;
                    if (response.getData() != null && response.getData().getCfg() != null) {
                        showSignedDialog(response.getData());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Triggered by todayCallBack; a non-null list goes to showMatchGirlDialog, which shows only
     * while no dialog has been built.
     */
    public void fetchHiGirl() {
        HashMap params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/v1-1/match/get_hi_girl"), new RequestParams(params), new FlexibleJsonResponseHandler(SkillGirlResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                if (data.getResult() == 1) {
                    SkillGirlResponse response = (SkillGirlResponse) data;
                    List<SkillGirlResponse.SkillGirlBean> dataList = response.getData();
                    if (dataList != null) {
                        showMatchGirlDialog(dataList);
                    }
                }
            }
        });
    }

    /**
     * Triggered by the chat-dialog callback set in onCreate; the match chat dialog shows only when
     * isPop is non-zero.
     */
    public void getMatchChatGirl() {
        HashMap params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/social/mission/getGirl"), new RequestParams(params), new FlexibleJsonResponseHandler(MatchAnchorResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                if (data.getResult() == 1) {
                    MatchAnchorResponse.MatchAnchorBean dataBean = ((MatchAnchorResponse) data).getData();
                    if (dataBean != null && dataBean.getIsPop() != 0) {
                        startChatDialog(dataBean);
                    }
                }
            }
        });
    }

    /**
     * Ignores indexes outside 0 to 4 and slots without a view. The icon bounces even when the tab
     * is already current.
     */
    public void selectTab(int tab) {
        if (tab < 0 || tab >= tabViews.length || tabViews[tab] == null) {
            return;
        }
        bounceView(tabImages[tab]);
        if (currentTab == tab) {
            return;
        }
        if (currentTab >= 0) {
            tabImages[currentTab].setSelected(false);
        }
        tabImages[tab].setSelected(true);
        // Read before getTabFragment, because that call fills the cache; reading it afterwards
        // would always be false and the new fragment would never be added to the layout.
        boolean needAdd = tabFragments[tab] == null;
        BaseLiveFragment fragment = getTabFragment(tab);
        if (fragment != null) {
            switchFragment(fragment, needAdd);
            // Status bar text is dark on every tab except 3; currentTab moves only when a fragment
            // exists.
            ImmersionBar.with(this).statusBarDarkFont(tab != 3, 0.2f).init();
            currentTab = tab;
        }
    }




    /**
     * INVISIBLE rather than GONE keeps the badge's layout space when the count is zero or less.
     */
    public void updateUnreadBadge() {
        if (unreadCount > 0) {
            String countText = "";
            countText += unreadCount;
            unreadCountView.setText(String.valueOf(countText));
            unreadCountView.setVisibility(View.VISIBLE);
        } else {
            unreadCountView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Mirrors the reminder total to the in-app badge and to the launcher badge through
     * BadgeUpdater.
     */
    @Override
    public void onUnreadChanged(ReminderItem item) {
        unreadCount = item.getUnread();
        updateUnreadBadge();
        BadgeUpdater.setBadgeCount(MainActivity.this,unreadCount);
    }

    /**
     * Only records the room in audio mode; the window appears in onResume using the engine from
     * AgoraContext.
     */
    public void showAudioFloat(EnterRoomResponse.RoomInfo roomInfo, RtcEngine rtcEngine) {
        Log.d(TAG, "show audio float: " + roomInfo);
        floatRoomInfo = roomInfo;
        floatIsVideo = false;
    }

    public void updateMyMsgVisibility(boolean lighted) {
        if (lighted) {
            myMsgImage.setVisibility(View.VISIBLE);
        } else {
            myMsgImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Request code 100 comes from the coupon dialog's bind button; after a successful bind the
     * daily bonus is requested again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", " onActivityResult requestCode  " + requestCode);
        switch (resultCode) {

            case RESULT_OK:
                if (requestCode == 100) {//完成绑定手机
                    fetchDailyLoginBonus();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Back never finishes this activity: a first press only records its time, and a second within
     * 2000 ms moves the task to the back.
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * A click on the current tab with a created fragment bounces the icon and tells the fragment
     * it was reselected; any other click goes through selectTab.
     */
    @Override
    public void onClick(View v) {
        int tag = (int) v.getTag();
        if (currentTab == tag && tabFragments[tag] != null) {
            bounceView(tabImages[tag]);
            tabFragments[tag].onTabReselected();
        } else {
            selectTab((int) v.getTag());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Both callbacks fetch match dialogs only when LoginState.canShowDialog allows.
        NIMInitManager.getInstance().setChatCallBack(this);
        NIMInitManager.getInstance().setChatDialogCallBack(new ChatDialogNoticeCallBack() {
            @Override
            public void chatDialogCallBack() {
                if (LoginState.canShowDialog()) {//弹窗show
                    getMatchChatGirl();
                }
            }
        });
        // Guarded so a repeat registration is skipped; onDestroy unregisters.
        if(!RxBus.getDefault().isRegistered(this)){
            RxBus.getDefault().register(this);
        }
        // A logged-out user is sent to login, but the setup below still runs.
        if (!UserSession.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        fragmentManager = getSupportFragmentManager();
        initViews();
        // in_home_hidden_tabs holds comma-separated tab indexes to hide, e.g. "1,4" hides slots 1
        // and 4; empty parts and values outside 0 to 4 are skipped. The focus tab defaults to 4.
        String state = (String) UserSession.getInstance().getPreferences().get("in_home_hidden_tabs", "");
        int focuseIndex = (int) UserSession.getInstance().getPreferences().get("in_home_focus_tab", 4);
        if (!TextUtils.isEmpty(state)) {
            String[] hiddenTabs = state.split(",");
            for (String s : hiddenTabs) {
                if (!TextUtils.isEmpty(s)) {
                    int index = Integer.parseInt(s);
                    if (index >= 0 && index < 5) {
                        View view = tabViews[index];
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }
        // Runs after hidden tabs are applied and before initAfterLaunch, whose jump key is handled
        // 200 ms later and so can replace this starting tab.
        selectTab(focuseIndex);
        registerReminder(true);
        initAfterLaunch();
        checkVipReminder();
        checkAppUpdate();
        fetchGuideParty();
        PkProcessManager.getInstance().updatePkProcess();
        AppStartHelper.setStartActivity(null);
        AppStartHelper.setStartCallback(null);
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks cancels runnables queued on the handler field; nulling it makes
        // fetchActivityTasks skip scheduling afterwards. Runnables posted on separate Handlers in
        // showRegBonus and pageJump are not affected.
        super.onDestroy();
        if(RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        FloatImageWindow.getInstance().close();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        registerReminder(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Saved first so getIntent in pageJump and handleH5Notification sees the new intent.
            setIntent(intent);

            // A list of NIM notification messages takes priority over the pushMsg extra, and only
            // the last message's attachment is kept: with three messages, the third one's is
            // parsed.
            ArrayList<IMMessage> messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (messages != null) {
                for (IMMessage message : messages) {
                    pushMessage = message.getAttachStr();
                }
            } else {
                pushMessage = intent.getStringExtra("pushMsg");
            }
            //延迟处理推送消息
            parsePushMessage(pushMessage);

            jumpKey = intent.getStringExtra("jump_key");
            jumpValue = intent.getStringExtra("jump_value");
            if (!TextUtils.isEmpty(jumpKey)) {
                pageJump(jumpKey, jumpValue);
            }
            jumpKey = null;
        } catch (Exception e) {
            Log.e("onNewIntent", "onNewIntent  " + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video float stays when FloatVideoUtils.canAddView is true and is hidden otherwise.
        boolean wlAudio = FloatVideoUtils.canAddView;

        if (!wlAudio) {
            FloatVideoUtils.getInstance().hideFloat();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tells the visible fragment first, then refreshes unread counts, repeats the task query
        // once it has run, rechecks the profile when expired and no call is active, reports
        // notification state, and restores any pending float window.
        if (currentTab >= 0 && currentTab < tabFragments.length) {
            BaseLiveFragment current = tabFragments[currentTab];
            if (current != null) {
                current.onTabResumed();
            }
        }
        if (TimeUtil.checkIsTimeOut(lastSyncTime, 30000)) {
            lastSyncTime = System.currentTimeMillis();
            refreshRecentContacts();
        }
        if (needsTaskRefresh) {

            fetchTaskStatus();
            BigGiftHelper.refresh(AppContext.getContext());
        }
        if (appStarted && LoginManager.getInstance().isCheckExpired()) {
            if (!AgoraSummaryManager.getInstance().isInCall()) {
                fetchUserInfoCheck();
            }
        }
        uploadAuthority();
        if (floatRoomInfo != null) {
            if (floatIsVideo) {
                boolean wlAudio = FloatVideoUtils.canAddView;
                if (wlAudio) {
                    // Closing the float from its own control clears floatRoomInfo so the next
                    // resume does not show it again.
                    FloatVideoUtils.getInstance().showFloat(this, floatRoomInfo, v -> {
                        Log.d(TAG, "dev remote close float video");
                        floatRoomInfo = null;
                    });
                }
                FloatVideoUtils.getInstance().refresh();
            } else {
                FloatImageWindow.getInstance().show(this, floatRoomInfo, AgoraContext.getInstance().rtcEngine(), v -> {
                    Log.d(TAG, "dev remote close float audio");
                    floatRoomInfo = null;
                });
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads the init config on every start; values are applied only while the activity is
        // running. The call-end page flag needs data, while the AudioCallMode values also need
        // partyConf.
        final HashMap params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/cfg/initCfg"), new RequestParams(params), new FlexibleJsonResponseHandler(PayProportionResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                if (data.getResult() == 1) {
                    if (isActivityRunning()) {
                        PayProportionResponse ppb = (PayProportionResponse) data;
                        if (ppb.getData() != null) {
                            // A static flag on AgoraAVChatActivity, true only when
                            // cancleCallMission is 1.
                            AgoraAVChatActivity.showCallEndPage = ppb.getData().getCancleCallMission() == 1;
                        }
                        if (ppb.getData() != null && ppb.getData().getPartyConf() != null) {
                            ppb.getData().getPartyConf().getIsOpen();

                            String isVideoCoupon = ppb.getData().getVideoCouponNum();
                            Log.i(TAG, "isVideoCoupon   = " + ppb.getData().getCouponDes() + ppb.getData().getVideo() + "num = " + isVideoCoupon + "ppb.getData().getVice() = " + ppb.getData().getVoice());
                            AudioCallMode.setCouponDes(ppb.getData().getCouponDes());
                            AudioCallMode.setVideo(ppb.getData().getVideo());
                            AudioCallMode.setVoice(ppb.getData().getVoice());
                            AudioCallMode.setChatPrompt(ppb.getData().getChatPrompt());
                            AudioCallMode.setVideoCouponNum(isVideoCoupon);
                            AudioCallMode.setVideoSecond(ppb.getData().getVideoSecond());
                            AudioCallMode.setChatFreeTwo(ppb.getData().getCharge_qa().getChat_free_two());
                            AudioCallMode.setVipType(ppb.getData().getVip_type());
                            // Hides the live tab again after each config load.
                            tabViews[4].setVisibility(View.GONE);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e(TAG, "error: " + error);
            }
        });
    }

    /**
     * recommend, match, msg and usercenter or my select tabs 0 to 3 after 200 ms, on new Handlers
     * that onDestroy does not clear. Any other key first tries the H5 notification in the current
     * intent and otherwise goes to AppRouter. A null key does nothing.
     */
    public void pageJump(String jumpKey, String jumpValue) {
        if (jumpKey != null) {
            if (jumpKey.equals("recommend")) {
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(0);
                    }
                }, 200);

            } else if (jumpKey.equals("match")) {
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(1);
                    }
                }, 200);

            } else if (jumpKey.equals("msg")) {
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(2);
                    }
                }, 200);

            } else if (jumpKey.equals("usercenter") || jumpKey.equals("my")) {
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(3);
                    }
                }, 200);

            } else {
                if (handleH5Notification(getIntent())) {
                    return;
                }
                AppRouter.routeAction(new WeakReference<>(this), jumpKey, jumpValue);
            }
        }
    }

    /**
     * Records the room in video mode; onResume shows it through FloatVideoUtils when adding views
     * is allowed and refreshes it.
     */
    public void showVideoFloat(EnterRoomResponse.RoomInfo info) {
        Log.d(TAG, "show video float: " + info);
        floatRoomInfo = info;
        floatIsVideo = true;
    }

    /**
     * Called through NIMInitManager; fetches the hi-girl dialog only when LoginState allows
     * dialogs.
     */
    @Override
    public void todayCallBack() {
        if (LoginState.canShowDialog()) {//弹窗show
            fetchHiGirl();
        }
    }
}
