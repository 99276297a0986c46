/*
 * Base screen for the app's activities. It fixes the orientation to portrait and styles the system
 * bars. It pads content around the system bars, shows a shared loading dialog, and wraps every
 * start and finish with ActivityAnimator transitions. While the user is logged in, onResume
 * replays a stored push of type 234 through checkImTimeExpired and registers one NIM message
 * observer; attachments of type 2003 and 300 become a chat popup that closes after 4 seconds.
 * getOrCancelMissionInfo fetches a mission and then either applies for it through applyForMission,
 * requestCallPermission and startAvChatCheck, or floats a MissionIncomingView.
 */
package com.lanlarex.qy.base.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.utils.DoubleUtils;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.VicqApplication;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.agora.summary.AgoraSummaryManager;
import com.lanlarex.qy.base.dialog.ChatPopupDialog;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.IMPushBean;
import com.lanlarex.qy.bean.http.MissionGetResponse;
import com.lanlarex.qy.bean.http.TaskMyResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.mission.activity.MissionApplyActivity;
import com.lanlarex.qy.mission.view.MissionIncomingView;
import com.lanlarex.qy.splash.SplashActivity;

import config.LoginManager;

import locale.ContextWrapperFactory;

import com.lanlarex.qy.base.view.dialog.LoadingDialog;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;

import loading.DialogFactory;
import loading.WaitingDialog;

import app.core.Logger;

import app.route.ActivityAnimator;

import session.UserSession;

import app.util.CommonUtils;

public class BaseActivity extends FragmentActivity {
    /**
     * True between onStart and onStop; read through isActivityRunning.
     */
    private boolean mRunning = false;
    /**
     * Created lazily by loading and set back to null by dismissProgressDialog, so the next loading
     * after a dismiss builds a fresh dialog, and a dismiss listener attached earlier does not
     * carry over to it.
     */
    private LoadingDialog mProgressDialog;

    protected boolean isActivityRunning() {
        return mRunning;
    }

    /**
     * Created on the first showMissionIncoming and then reused; its resume, stop and destroy calls
     * follow this activity's onResume, onStop and onDestroy.
     */
    private MissionIncomingView mMissionIncomingView;
    private RechargeHelper mRechargeHelper;
    /**
     * Package-visible so MissionRechargeResultHandler can build it once and reuse it for the
     * -10008 prompt.
     */
    ConfirmDialog msDialog;

    /**
     * 通知弹窗
     */
    private ChatPopupDialog chatDialog;

    /**
     * Non-null exactly while the observer is registered with the NIM service:
     * observeIncomingMessages sets it and onDestroy unregisters and clears it.
     */
    private Observer<List<IMMessage>> incomingMessage;

    /**
     * Runs from onCreate before super.onCreate, because a window feature has to be requested
     * before any content is set.
     */
    private void restoreLandscape(Bundle paramBundle) {
        // 被系统回收后重建时，从启动页重新进入
        if (paramBundle != null) {
            // The splash screen is started on top, but this activity still goes on through the
            // rest of onCreate.
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(268468224);
            startActivity(intent);
        }
        requestWindowFeature(1);
        // A subclass that overrides isPortrait to return false keeps the orientation given by the
        // manifest or the system.
        if (isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void loading() {
        loading(false);
    }


    /**
     * Reuses the existing dialog when there is one; cancelAble sets both back-key and
     * outside-touch cancelling. An exception from show() is only printed, so the dialog may stay
     * hidden without the caller knowing.
     */
    public void loading(boolean cancelAble) {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
        }
        mProgressDialog.setCancelable(cancelAble);
        mProgressDialog.setCanceledOnTouchOutside(cancelAble);
        try {
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only has an effect if a dialog exists, so call it after loading(); the listener is dropped
     * together with the dialog on dismissProgressDialog.
     */
    public void addLoadingDismissListener(DialogInterface.OnDismissListener listener) {
        if (mProgressDialog != null)
            mProgressDialog.setOnDismissListener(listener);
    }

    /**
     * Can be called repeatedly: the first call clears the field and later calls do nothing.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProgressDialog = null;
        }
    }

    // 是否固定竖屏
    protected boolean isPortrait() {
        return true;
    }

    protected void onClickQuit() {
        LoginManager.getInstance().logout();
    }

    public void backPay() {

    }

    /**
     * Static, so one 4-second window is shared by every BaseActivity instance and its observer; 0
     * means no push has been handled yet.
     */
    private static long lastPushShownAt;

    /** True when a push was already handled less than 4 s ago (pushes in a burst show once). */
    private static synchronized boolean isFastDouble4sClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        // Example: pushes at 10000 ms and 12500 ms; the second sees a 2500 ms gap and returns true
        // without moving the stamp, so a third at 14100 ms (4100 ms after the first) is handled.
        if (lastPushShownAt != 0 && now - lastPushShownAt < 4000) {
            return true;
        }
        lastPushShownAt = now;
        return false;
    }

    /**
     * Protected so subclasses can restyle the bars; onCreate calls it right after super.onCreate.
     */
    protected void initImmersionBar() {
        // 设置状态栏与导航栏样式
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .navigationBarColor(android.R.color.transparent)
                .navigationBarDarkIcon(true)
                .init();
    }


    /**
     * Hook that receives the launch intent from onCreate and every later intent from onNewIntent;
     * it does nothing here.
     */
    public void handIntent(Intent intent) {
    }

    @Override
    protected void onCreate(Bundle b) {
        // Order matters: window setup before super.onCreate, then bar styling, then handIntent, so
        // subclasses see the intent only after base setup.
        restoreLandscape(b);
        super.onCreate(b);
        initImmersionBar();
        handIntent(getIntent());
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mMissionIncomingView != null) {
            mMissionIncomingView.destroy();
        }
        // Closes a popup this instance still holds, so its dialog does not outlive the activity.
        dismissChatPopup();
        // The observer stays registered while the activity is paused, so a push still pops up
        // over a screen that is no BaseActivity (RootActivity); it goes with the activity.
        if (incomingMessage != null) {
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessage, false);
            incomingMessage = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMissionIncomingView != null) {
            mMissionIncomingView.resume();
        }
        // The whole block is guarded, so a malformed stored push only logs; an exception also
        // skips observeIncomingMessages for this resume.
        try {
            if (UserSession.getInstance().isLoggedIn()) {
                // The store holds the push as IMPushBean JSON; only type 234 is handled and then
                // cleared, while other types stay stored and are parsed again on each resume.
                String pushBean = ((String) UserSession.getInstance().getStore().get("open_mimpushbean", ""));
                if (!TextUtils.isEmpty(pushBean)) {
                    IMPushBean imPushBean = JSON.parseObject(pushBean, IMPushBean.class);
                    if (imPushBean.getType() == 234) {
                        checkImTimeExpired(imPushBean.getData());
                        UserSession.getInstance().getStore().put("open_mimpushbean", "");
                    }
                }
                // Runs on every logged-in resume, but returns at once once an observer exists.
                observeIncomingMessages();
            }
        } catch (Exception e) {
            Log.e("BaseActivity onResume", "onResume  " + e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mRunning = true;
        // Runs on every start; setting the listener again replaces the previous one on the same
        // view.
        applyWindowInsets();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mRunning = false;

        if (mMissionIncomingView != null) {
            mMissionIncomingView.stop();
        }
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        // Always passes true, so the task moves to the background even when this activity is not
        // the task's root.
        return super.moveTaskToBack(true);
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to finish, which plays the exit animation below.
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every activity context is wrapped by ContextWrapperFactory before use, so resource
        // lookups go through that wrapper.
        super.attachBaseContext(ContextWrapperFactory.getInstance().wrap(newBase));
    }


    @Override
    public Resources getResources() {// 禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The enter animation also applies to the splash launch in restoreLandscape, since that
        // goes through this override.
        ActivityAnimator.animateEnter(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        ActivityAnimator.animateEnter(this);
    }

    @Override
    public void finish() {
        // The exit animation is requested before super.finish.
        ActivityAnimator.animateExit(this);
        super.finish();
    }


    /**
     * 监听云信新消息
     */
    private void observeIncomingMessages() {
        // Registered once per activity; later resumes keep the same observer.
        if (incomingMessage != null) {
            return;
        }
        incomingMessage = new Observer<List<IMMessage>>() {
            @Override
            public void onEvent(List<IMMessage> messages) {
                // Only the first message of each delivered batch is inspected; one without push
                // content or an attachment string is ignored.
                if (messages.get(0).getPushContent() == null || messages.get(0).getAttachStr() == null) {
                    return;
                }
                try {
                    JSONObject object = JSON.parseObject(messages.get(0).getAttachStr());
                    // Only attachment types 2003 and 300 go on, and only those use the 4-second
                    // window.
                    int type = object.getIntValue("type");
                    if (type == 2003 || type == 300) {
                        // The window is checked and stamped before parsing, so a push that is
                        // later dropped (app inactive, sender filtered) still suppresses pushes
                        // for 4 seconds.
                        if (isFastDouble4sClick()) {
                            return;
                        }
                        IMPushBean bean = JSON.parseObject(messages.get(0).getAttachStr(), IMPushBean.class);
                        if (bean == null) {
                            return;
                        }
                        if (bean.getType() == 2003) {
                            // The popup shows the message's push content, set on msg for type 2003
                            // and on data for type 300.
                            bean.getMsg().setContent(messages.get(0).getPushContent());
                            if (VicqApplication.active) {
                                showIncomingPush(bean);
                            }
                        } else if (bean.getType() == 300) {
                            bean.getData().setContent(messages.get(0).getPushContent());
                            String fromUid = bean.getData().getFrom_uid();
                            // Both types need VicqApplication.active; type 300 is also dropped
                            // when the sender uid is empty or equals VicqApplication.routeTarget.
                            if (VicqApplication.active && !TextUtils.isEmpty(fromUid)
                                    && !fromUid.equals(VicqApplication.routeTarget)) {
                                showIncomingPush(bean);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("incomingMessage", "incomingMessage e  " + e);
                }
            }
        };

        // 注册监听
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessage, true);
    }

    /**
     * Type 4 needs camera and microphone, type 3 only the microphone, and any other type does
     * nothing. Both use request code 200, and a denial opens the app's permission settings with
     * that same code.
     */
    private void requestCallPermission(final MissionGetResponse.MissionUserInfo item) {
        if (item == null) {
            return;
        }
        if (item.getType() == 4) {//视频通话
            AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List grantPermissions) {
                    startAvChatCheck(AgoraAVChatType.VIDEO, item);
                }

                @Override
                public void onFailed(int requestCode, List deniedPermissions) {
                    com.yanzhenjie.permission.AndPermission.with(BaseActivity.this).runtime().setting().start(200);
                }
            });
            andPermissionCheck.checkPermission(this, 200, Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);
        } else if (item.getType() == 3) {//语音通话
            AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List grantPermissions) {
                    startAvChatCheck(AgoraAVChatType.AUDIO, item);
                }

                @Override
                public void onFailed(int requestCode, List deniedPermissions) {
                    com.yanzhenjie.permission.AndPermission.with(BaseActivity.this).runtime().setting().start(200);
                }
            });
            andPermissionCheck.checkPermission(this, 200, Manifest.permission.RECORD_AUDIO);
        }
    }


    /**
     * 发起音视频通话前的检测
     *
     * @param avChatType
     * @param item
     */
    private void startAvChatCheck(final AgoraAVChatType avChatType, final MissionGetResponse.MissionUserInfo item) {
        // When offline, this only shows the fail_to_net toast. The RechargeHelper is reused, but
        // its listener is replaced on each call with one bound to this item and call type.
        if (NetworkUtil.isNetAvailable(BaseActivity.this)) {
            if (mRechargeHelper == null) {
                mRechargeHelper = new RechargeHelper();
            }
            mRechargeHelper.setRechargeResultListener(new MissionRechargeResultHandler(this, item, avChatType));
            WaitingDialog loadingDialog = DialogFactory.create(BaseActivity.this, "正在请求...", false);
            mRechargeHelper.avChatCheck(BaseActivity.this, loadingDialog,
                    String.valueOf(item.getUid()), avChatType, null, "yueliao");
        } else {
            CommonUtils.toastRes(R.string.fail_to_net);
        }
    }

    /**
     * 报名任务
     */
    private void applyForMission(final MissionGetResponse.MissionUserInfo item, String id) {
        // Posts the mission id; result 1 continues to requestCallPermission, other results toast
        // the server message, and failures get the handler's default behaviour.
        HashMap params = CommonUtils.newParams();
        params.put("id", id);
        HttpRestClient.request(ApiUrls.url("/social/mission/apply"),
                new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            requestCallPermission(item);
                        } else {
                            CommonUtils.toast(response.getMsg());
                        }
                    }


                });
    }

    /**
     * 获取或取消任务信息
     */
    public void getOrCancelMissionInfo(final int id, boolean showing) {
        // true fetches and shows the mission; false only dismisses the floating entry for this id.
        if (showing) {//展示数据
            // Compares class names, so only an exact MissionApplyActivity with user type 1 skips;
            // a running call also skips.
            if ((UserSession.getInstance().getUserType() == 1) && getClass().toString().equals(MissionApplyActivity.class.toString())) {
                return;
            }
            if (AgoraAVChatManager.getInstance().isInCall()) {
                return;
            }
            HashMap params = CommonUtils.newParams();
            params.put("id", id + "");
            HttpRestClient.request(ApiUrls.url("/social/mission/get"),
                    new RequestParams(params), new FlexibleJsonResponseHandler(MissionGetResponse.class) {

                        @Override
                        public void onSuccess(HttpBaseResponse response) {
                            if (response.getResult() == 1) {

                                MissionGetResponse missionGetResponse = (MissionGetResponse) response;
                                if (missionGetResponse.getData() != null) {

                                    // The branch depends on whichever activity is on top when the
                                    // response arrives, but showMissionIncoming still draws over
                                    // this instance.
                                    Activity activity = ActivityTracker.currentActivity();

                                    if (activity instanceof MissionApplyActivity && UserSession.getInstance().getUserType() != 1) {
                                        applyForMission(missionGetResponse.getData(), String.valueOf(id));//发起报名

                                    } else {
                                        showMissionIncoming(missionGetResponse.getData(), id);
                                    }
                                }
                            }
                        }
                    });
        } else {
            if (mMissionIncomingView != null) {
                mMissionIncomingView.dismiss(id);
            }
        }
    }

    private void showMissionIncoming(MissionGetResponse.MissionUserInfo data, int id) {
        // The content root is cast to FrameLayout and handed to the view to attach itself into.
        FrameLayout floatView = (FrameLayout) ((ViewGroup) this.getWindow().getDecorView()).findViewById(android.R.id.content);
        if (mMissionIncomingView == null) {
            mMissionIncomingView = new MissionIncomingView(this);
        }
        mMissionIncomingView.show(floatView, data, id);
    }

    /**
     * Static; it builds a new RechargeHelper per call and passes a null context to the receive
     * check, whose answer goes to ImCheckResultHandler.
     */
    private static void checkAgoraReceive(final String uid, final int type, final String fromType, final String rtId, final String tappface) {

        RechargeHelper rechargeHelper = new RechargeHelper();
        rechargeHelper.setRechargeResultListener(new ImCheckResultHandler(tappface, fromType, uid, type, rtId));
        rechargeHelper.agoraAVChatReceiveCheck(null, rtId);

    }

    /**
     * 查询是否超时
     */
    private static void checkImTimeExpired(final IMPushBean.PushBean item) {
        // The summary refresh runs before the request, whatever its outcome.
        AgoraSummaryManager.getInstance().refresh();
        try {

            HashMap params = CommonUtils.newParams();
            params.put("time", "" + (item.getTime()));
            params.put("rt_id", item.getRt_id());
            HttpRestClient.request(ApiUrls.url("/social/im/checkImTimeExpired"),
                    new RequestParams(params), new FlexibleJsonResponseHandler(TaskMyResponse.class, false) {
                        @Override
                        public void onFailure(Throwable e) {
                            Log.d("checkImTime", "failed", e);
                        }

                        @Override
                        public void onSuccess(HttpBaseResponse response) {
                            if (response.getResult() == 1) {
                                // The call type passed on is the push type minus 2; for example,
                                // push type 6 gives 4.
                                checkAgoraReceive(item.getUid(), item.getType() - 2,
                                        item.getFrom_type(), item.getRt_id(), item.getTappface());
                            }
                        }
                    });

        } catch (Exception ex) {
            // Only errors while building the request reach here and are reported to Logger;
            // network failures are just logged at debug level.
            Log.e("checkImTime ", " checkImTime  44444    ");
            Logger.getInstance().report(ex);
        }
    }


    /**
     * 展示通知
     */
    private void showIncomingPush(IMPushBean bean) {
        // While AgoraAVChatActivity.debugFlag is set, every popup is suppressed.
        if (AgoraAVChatActivity.debugFlag) {
            Log.d("BaseActivity", "xdf is PK. hide message");
            return;
        }
        try {
            // The popup attaches to the top tracked activity, which may be a RootActivity instead
            // of this instance; the casts leave the reference unchanged, and any exception is
            // swallowed.
            Activity activity = ActivityTracker.currentActivity();
            if (activity instanceof BaseActivity) {
                activity = (BaseActivity) activity;
            } else if (activity instanceof RootActivity) {
                activity = (RootActivity) activity;
            }
            if (activity != null) {
                // The previous popup of this instance closes first, so each instance holds at most
                // one.
                dismissChatPopup();
                chatDialog = new ChatPopupDialog(activity);
                chatDialog.showPush(bean);
                // After 4000 ms the timer calls dismissChatPopup, which closes whatever popup this
                // instance holds at that moment.
                new Handler().postDelayed(() -> dismissChatPopup(), 4000);
            }
        } catch (Exception ex) {

        }
    }

    private void dismissChatPopup() {
        // The reference is cleared only when the dialog is showing; a dialog that already closed
        // stays referenced until the next call.
        if (chatDialog != null && chatDialog.isShowing()) {
            chatDialog.dismiss();
            chatDialog = null;
        }
    }

    // 按系统栏边距调整内容的内边距
    private void applyWindowInsets() {
        // Pads the first child of the content view. Left and right take the larger of the existing
        // padding and the system-bar inset. Bottom takes the larger of padding and the
        // navigation-bar inset only when that inset is above 0. Top is always set to 0. Example:
        // left padding 8 with inset 0 stays 8; bottom padding 10 with a 48 inset becomes 48.
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                int left = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left;
                int right = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right;

                boolean hasNavBar = bottom > 0;

                ViewGroup root = (ViewGroup) rootView;
                if (root.getChildCount() > 0) {
                    View content = root.getChildAt(0);
                    if (content != null) {
                        int pl = content.getPaddingLeft();
                        content.getPaddingTop();
                        int pr = content.getPaddingRight();
                        int pb = content.getPaddingBottom();

                        int paddingBottom = pb;
                        if (hasNavBar) {
                            paddingBottom = Math.max(pb, bottom);
                        }

                        content.setPadding(
                                Math.max(pl, left),
                                0,
                                Math.max(pr, right),
                                paddingBottom
                        );
                    }
                }
                return insets;
            });
            // Asks for an inset pass at once, so the padding applies without waiting for a system
            // change.
            ViewCompat.requestApplyInsets(rootView);
        }
    }

}
