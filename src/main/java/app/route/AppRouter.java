/*
 * Turns navigation requests (banner taps, server-sent action strings, system-message clicks and
 * direct calls) into Intents for the app's activities, all through static methods. routeAction is
 * the central dispatcher: it compares the action string against known keywords, then either starts
 * the matching activity or hands off to a private helper, and it sends any unknown action to the
 * H5 web view as a URL. Several actions first post to the server through HttpRestClient and
 * navigate only from the asynchronous success callback, using whatever Context the WeakReference
 * holds at that moment. Methods without a Context argument take the top activity from
 * ActivityTracker instead. checkChatAvailable reads call and session state from AgoraAVChatManager
 * and AgoraChatState and shows a toast whenever it refuses.
 */
package app.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import chat.AgoraChatState;

import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.utils.DoubleUtils;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.auth.PersonfaceAuthActivity;
import com.lanlarex.qy.auth.PersonfaceAuthResultActivity;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.Banner;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.bean.dynamic.DynamicLoveMsg;
import com.lanlarex.qy.bean.http.HomePageVideoResponse;
import com.lanlarex.qy.bean.http.MsgSystemOfficiResponse;
import com.lanlarex.qy.bean.http.VerifyResponse;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.constant.AppConfigManager;
import com.lanlarex.qy.common.constant.AppConstants;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.dynamic.activity.DynamicDetailActivity;
import com.lanlarex.qy.dynamic.activity.DynamicListActivity;
import com.lanlarex.qy.dynamic.activity.PictureSelectActivity;
import com.lanlarex.qy.dynamic.activity.RePictureSelectActivity;
import com.lanlarex.qy.game.activity.FullScreenGameListActivity;
import com.lanlarex.qy.h5.activity.H5WebViewActivity;
import com.lanlarex.qy.live.activity.LiveAndPartyPrepareActivity;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.login.activity.RegActivity;
import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.main.activity.RankActivity;
import com.lanlarex.qy.me.activity.AddMassActivity;
import com.lanlarex.qy.me.activity.AllDetailActivity;
import com.lanlarex.qy.me.activity.AvatarFrameListActivity;
import com.lanlarex.qy.me.activity.EditUserActivity;
import com.lanlarex.qy.me.activity.HomePageVideoActivity;
import com.lanlarex.qy.me.activity.ReportActivity;
import com.lanlarex.qy.me.activity.TaskScheduleActivity;
import com.lanlarex.qy.me.activity.UserInfoActivity;
import com.lanlarex.qy.mission.activity.MatchActivity;
import com.lanlarex.qy.msg.activity.ContactListActivity;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.lanlarex.qy.pay.activity.PayActivity;
import com.lanlarex.qy.pay.activity.PayDialogActivity;
import com.lanlarex.qy.vip.VipActivity;

import io.agora.vlive.protocol.model.response.GetSealResponse;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import prefs.PreferenceStore;

import app.util.CommonUtils;

/**
 * 统一的应用路由入口
 */
public abstract class AppRouter {

    /**
     * 根据 Banner 类型跳转对应页面
     */
    public static void openBanner(WeakReference<Context> weakContext, Banner banner, int type) {
        // Only banner types 3, 4, 5 and 7 start anything. Any other type falls past every branch
        // and returns without navigating. Each handled branch returns right after startActivity,
        // so at most one activity is launched per call.
        if (type == 3) {
            Intent intent = new Intent(weakContext.get(), H5WebViewActivity.class);
            intent.putExtra("title", banner.getTitle());
            intent.putExtra("hall_master_data", banner.getValue());
            weakContext.get().startActivity(intent);
            return;
        }

        if (type == 4) {
            Intent intent = new Intent(weakContext.get(), LiveRoomActivity.class);
            intent.putExtra("is-room-owner", false);
            // The same banner value is sent as both room-name and room-id, and the viewer always
            // joins as a non-owner.
            intent.putExtra("room-name", banner.getValue());
            intent.putExtra("room-id", banner.getValue());
            weakContext.get().startActivity(intent);
            return;
        }

        if (type == 5) {
            Intent intent = new Intent(weakContext.get(), VipActivity.class);
            // Banner type 5 always opens the VIP page at position 1. The vip action in routeAction
            // instead lets the value pick 0, 1 or 2.
            intent.putExtra("position", 1);
            weakContext.get().startActivity(intent);
            return;
        }

        if (type == 7) {
            Intent intent = new Intent(weakContext.get(), PayActivity.class);
            // Type 7 sends no extras, so PayActivity opens on whatever tab it uses by default.
            weakContext.get().startActivity(intent);
        }
    }

    /**
     * 统一处理各类路由 action
     * 
     * Activity 中可使用本地 weakContext 包装：
     *   WeakReference<Context> ctx = new WeakReference<>(this);
     *   AppRouter.routeAction(ctx, action, value);
     */
    public static void routeAction(WeakReference<Context> weakContext, String action, String value) {
        // A null or empty action returns before any branch is tried. Otherwise the branches are
        // checked in order and each one returns after it acts, so exactly one runs. An action that
        // matches none reaches the web-view fallback at the end.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if ("webview".equals(action)) {
            Intent intent = new Intent(weakContext.get(), H5WebViewActivity.class);
            intent.putExtra("hall_master_data", value);
            intent.putExtra("title", CommonUtils.getString(R.string.details));
            // Only this branch sets extra_force_stay_in_webview. The fallback at the end opens the
            // same activity without it.
            intent.putExtra("extra_force_stay_in_webview", true);
            weakContext.get().startActivity(intent);
            return;
        }

        if ("usercenter".equals(action)) {
            Intent motionActivityIntent = new Intent(weakContext.get(), MainActivity.class);
            // usercenter, recommend and the empty-value imchat case all reopen MainActivity. They
            // differ only in the jump_key extra (my, recommend or msg).
            motionActivityIntent.putExtra("jump_key", "my");
            weakContext.get().startActivity(motionActivityIntent);
            return;
        }

        if ("match".equals(action)) {
            Intent motionActivityIntent = new Intent(weakContext.get(), MatchActivity.class);
            weakContext.get().startActivity(motionActivityIntent);
            return;
        }

        if ("gmatch".equals(action)) {
            // gmatch starts a group match through AgoraChatState and never uses the context or the
            // value.
            AgoraChatState.getInstance().startGroupMatch();
            return;
        }

        if ("recommend".equals(action)) {
            Intent motionActivityIntent = new Intent(weakContext.get(), MainActivity.class);
            motionActivityIntent.putExtra("jump_key", "recommend");
            weakContext.get().startActivity(motionActivityIntent);
            return;
        }

        if ("pk".equals(action)) {
            // The tracked top activity is checked first, so if it is already a LiveRoomActivity
            // the toast shows and no request is made, whatever context was passed in.
            Activity currentActivity = ActivityTracker.getCurrentActivity();
            if (currentActivity instanceof LiveRoomActivity) {
                CommonUtils.showToastRes(R.string.live_room_already_in);
                return;
            }

            // The target is the passed context when it is an Activity; otherwise it is the tracked
            // top activity. The second LiveRoomActivity check covers a passed context that is
            // itself a live room.
            Context context = weakContext != null ? weakContext.get() : null;
            Activity targetActivity = (context instanceof Activity) ? (Activity) context : null;
            if (targetActivity == null) {
                targetActivity = currentActivity;
            }
            if (targetActivity != null) {
                if (targetActivity instanceof LiveRoomActivity) {
                    CommonUtils.showToastRes(R.string.live_room_already_in);
                    return;
                }

                openPartyPrepare(targetActivity);
                return;
            }
            // With no usable Activity from either source, pk does nothing and shows no message.
            return;
        }

        if ("imchat".equals(action)) {
            // An empty value opens the message tab of MainActivity. Any other value is taken as a
            // user id, and the chat opens only after openChatSession has fetched that user's
            // nickname.
            if (TextUtils.isEmpty(value)) {
                Intent motionActivityIntent = new Intent(weakContext.get(), MainActivity.class);
                motionActivityIntent.putExtra("jump_key", "msg");
                weakContext.get().startActivity(motionActivityIntent);
                return;
            }

            openChatSession(weakContext, value);
            return;
        }

        if ("rank".equals(action)) {
            Intent motionActivityIntent = new Intent(weakContext.get(), RankActivity.class);
            weakContext.get().startActivity(motionActivityIntent);
            return;
        }

        if ("userinfo".equals(action)) {
            // The value must be a decimal integer string, otherwise Integer.valueOf throws
            // NumberFormatException. No tracking type or user info is passed.
            AppRouter.openUserInfo((Context) weakContext.get(), Integer.valueOf(value), null);
            return;
        }

        if ("walletrecord".equals(action)) {
            weakContext.get().startActivity(new Intent(weakContext.get(), AllDetailActivity.class));
            return;
        }

        if ("pay".equals(action) || "app_pay".equals(action)) {
            Intent i = new Intent(weakContext.get(), PayActivity.class);
            // pay and app_pay share this branch. A non-empty value must parse as an integer and
            // becomes the tab extra. An empty value leaves the tab unset.
            if (!TextUtils.isEmpty(value)) {
                i.putExtra("tab", Integer.valueOf(value));
            }
            weakContext.get().startActivity(i);
            return;
        }

        if ("vip".equals(action) || "app_vip".equals(action)) {
            Intent vipIntent = new Intent(weakContext.get(), VipActivity.class);
            // Example: "2" passes isDigitsOnly and the 0..2 range and is sent as position 2. "5"
            // passes isDigitsOnly but fails the range, so VipActivity opens with no position. "-1"
            // fails isDigitsOnly because of the minus sign, so nothing is parsed.
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                int position = Integer.valueOf(value);
                if (position >= 0 && position < 3) {
                    vipIntent.putExtra("position", position);
                }
            }
            weakContext.get().startActivity(vipIntent);
            return;
        }

        if ("task".equals(action)) {
            // The task page is a web view on the /event/jump/task path, with the top bar shown and
            // the white back button off. The value is ignored.
            AppRouter.openWebViewWithOptions(weakContext.get(), CommonUtils.getString(R.string.task),
                    ApiUrls.buildUrl("/event/jump/task"), true, false);
            return;
        }

        if ("useredit".equals(action)) {
            Intent intent = new Intent(weakContext.get(), EditUserActivity.class);
            weakContext.get().startActivity(intent);
            return;
        }

        if ("bind_phone".equals(action)) {
            Intent intent = new Intent(weakContext.get(), RegActivity.class);
            // Opening RegActivity with bind=true reuses the registration screen for phone binding.
            intent.putExtra("bind", true);
            weakContext.get().startActivity(intent);
            return;
        }

        if ("ext_browser".equals(action)) {
            // The value is parsed as a URI and handed to whichever external app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(value);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            weakContext.get().startActivity(intent);
            return;
        }

        if ("ext_market".equals(action)) {

            Uri uri = Uri.parse("market://details?id=" + value);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                weakContext.get().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CommonUtils.showToastRes(R.string.market_not_installed);
            }
            return;
        }

        if ("dynamic".equals(action)) {
            // dynamic is an alias that re-enters routeAction as recommend with a null value.
            routeAction(weakContext, "recommend", null);
            return;
        }

        if ("jump_contact".equals(action)) {
            Intent intent = new Intent(weakContext.get(), ContactListActivity.class);
            weakContext.get().startActivity(intent);
            return;
        }

        if ("pay_dialog".equals(action)) {
            // pay_dialog ignores the passed context, because openPayDialog starts from the tracked
            // top activity.
            openPayDialog();
            return;
        }

        if ("appface_auth".equals(action)) {
            // A non-empty value must be an integer and goes straight to the face-auth page as
            // realpersoncomplete. With no value, the current status is fetched from the server
            // first and the page is chosen from the reply.
            if (!TextUtils.isEmpty(value)) {
                Intent i = new Intent(weakContext.get(), PersonfaceAuthActivity.class);
                i.putExtra("realpersoncomplete", Integer.valueOf(value));
                weakContext.get().startActivity(i);
                return;
            }

            checkRealPersonVerify(weakContext);
            return;
        }

        if ("baseInfo".equals(action)) {
            Intent taskIntent = new Intent(weakContext.get(), TaskScheduleActivity.class);
            weakContext.get().startActivity(taskIntent);
            return;
        }

        if ("appface_auth_check".equals(action)) {
            Intent i = new Intent(weakContext.get(), PersonfaceAuthResultActivity.class);
            weakContext.get().startActivity(i);
            return;
        }

        if ("report".equals(action)) {
            Intent intent = new Intent(weakContext.get(), ReportActivity.class);
            // report passes the value to ReportActivity as touid without parsing it, so it stays a
            // String extra.
            intent.putExtra("touid", value);
            weakContext.get().startActivity(intent);
            return;
        }

        if ("homepage_video".equals(action)) {
            // homepage_video opens its page only after the server returns the video data.
            requestHomePageVideo(weakContext);
            return;
        }

        if ("gameCenter".equals(action)) {
            Intent selectSeatIntent = new Intent(weakContext.get(), FullScreenGameListActivity.class);
            weakContext.get().startActivity(selectSeatIntent);
            return;
        }

        if ("msgTmp".equals(action)) {
            weakContext.get().startActivity(new Intent(weakContext.get(), AddMassActivity.class));
            return;
        }

        if (TextUtils.equals(action, "my_bag")) {
            weakContext.get().startActivity(new Intent(weakContext.get(), AvatarFrameListActivity.class));
            return;
        }

        // 兜底：通过 H5 WebView 打开未知 action
        Intent intent = new Intent(weakContext.get(), H5WebViewActivity.class);
        // The fallback treats the action string itself as the URL and discards the value.
        intent.putExtra("hall_master_data", action);
        intent.putExtra("title", CommonUtils.getString(R.string.details));
        weakContext.get().startActivity(intent);
    }

    /**
     * 公共路由：跳转到用户信息页
     */
    public static void openUserInfo(Context context, int uid, String userInfo) {
        // This overload sends no tracking type, so the uinfo_tracking extra is left off.
        openUserInfoTracked(context, uid, userInfo, null);
    }

    /**
     * 公共路由：跳转到带埋点类型的用户信息页
     */
    public static void openUserInfoTracked(Context context, int uid, String userInfo,
                                           AppConstants.UserInfoTrackingType trackingType) {
        // touid is always set. The tracking value and the user-info string are added only when
        // present, so a null tracking type or an empty string leaves the extra missing rather than
        // set to null.
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("touid", uid);
        if (trackingType != null) {
            intent.putExtra("uinfo_tracking", trackingType.getValue());
        }
        if (!TextUtils.isEmpty(userInfo)) {
            intent.putExtra("webappface", userInfo);
        }
        context.startActivity(intent);
    }

    public static void openUserInfo(Context context, int uid, String userInfo,
                                    AppConstants.UserInfoTrackingType trackingType) {
        // Same as openUserInfoTracked with the same argument order; it exists as an openUserInfo
        // overload.
        openUserInfoTracked(context, uid, userInfo, trackingType);
    }

    /** Opens the recharge page over the tracked top activity (nothing when there is none). */
    public static void openRecharge() {
        Activity activity = ActivityTracker.getCurrentActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, PayActivity.class));
        }
    }

    /** Same as checkChatAvailable. */
    public static boolean isAllowed(int checkType) {
        return checkChatAvailable(checkType);
    }

    public static void openUrl(Context context, String title, String url) {
        // openUrl and openWebPage both forward unchanged to openWebView.
        openWebView(context, title, url);
    }

    public static void openWebPage(Context context, String title, String url) {
        openWebView(context, title, url);
    }

    /**
     * 公共路由：跳转 WebView
     */
    public static void openWebView(Context context, String title, String url) {
        // Defaults: top bar shown, white back button off.
        openWebViewWithOptions(context, title, url, true, false);
    }

    /**
     * 公共路由：跳转 WebView（带参数）
     */
    public static void openWebViewWithOptions(Context context, String title, String url, boolean showTop, boolean whiteBack) {
        // The URL travels under the hall_master_data extra, the same key used by the banner,
        // webview and fallback routes.
        Intent intent = new Intent(context, H5WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hall_master_data", url);
        intent.putExtra("showTop", showTop);
        intent.putExtra("whiteBack", whiteBack);
        context.startActivity(intent);
    }

    /**
     * 公共路由：打开动态详情（无需结果返回）
     */
    public static void openDynamicDetail(int type, Dynamic dynamic, int position) {
        // If the top activity is already a DynamicDetailActivity, the call returns, so a second
        // detail page is never stacked on the first.
        Activity baseActivity = ActivityTracker.getCurrentActivity();
        if (baseActivity.getClass().equals(DynamicDetailActivity.class)) {
            return;
        }

        // A DynamicLoveMsg is replaced by a new plain Dynamic that copies only id, uid, type,
        // video and imgs. Every other field of the subclass is left out of the extra.
        if (dynamic instanceof DynamicLoveMsg) {
            Dynamic dynamic1 = new Dynamic();
            dynamic1.setDynamic_id(dynamic.getDynamic_id());
            dynamic1.setUid(dynamic.getUid());
            dynamic1.setType(dynamic.getType());
            dynamic1.setVideo(dynamic.getVideo());
            dynamic1.setImgs(dynamic.getImgs());
            dynamic = dynamic1;
        }

        Intent intent = new Intent(baseActivity, DynamicDetailActivity.class);
        intent.putExtra("dynamic", dynamic);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        baseActivity.startActivity(intent);
        // The enter transition is applied to the launching activity after startActivity.
        ActivityAnimator.applyEnterTransition(baseActivity);
    }

    /**
     * 公共路由：打开动态详情（通过 startActivityForResult，requestCode 为 100）
     */
    public static void openDynamicDetailRequest(int type, Dynamic dynamic, int position) {
        // Same steps as openDynamicDetail, except that the page is started for a result.
        Activity baseActivity = ActivityTracker.getCurrentActivity();
        if (baseActivity.getClass().equals(DynamicDetailActivity.class)) {
            return;
        }

        if (dynamic instanceof DynamicLoveMsg) {
            Dynamic dynamic1 = new Dynamic();
            dynamic1.setDynamic_id(dynamic.getDynamic_id());
            dynamic1.setUid(dynamic.getUid());
            dynamic1.setType(dynamic.getType());
            dynamic1.setVideo(dynamic.getVideo());
            dynamic1.setImgs(dynamic.getImgs());
            dynamic = dynamic1;
        }

        Intent intent = new Intent(baseActivity, DynamicDetailActivity.class);
        intent.putExtra("dynamic", dynamic);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        // Request code 100 is what the launching activity's onActivityResult receives when the
        // detail page returns.
        baseActivity.startActivityForResult(intent, 100);
        ActivityAnimator.applyEnterTransition(baseActivity);
    }

    public static void openPayDialog() {
        // The dialog-style pay page and its dialog transition both need a tracked top activity;
        // with none, nothing happens.
        Activity activity = ActivityTracker.getCurrentActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, PayDialogActivity.class));
            ActivityAnimator.applyDialogEnterTransition(activity);
        }
    }

    /**
     * 公共路由：打开图片选择页（基于 ActivityTracker 获取当前 Activity）
     */
    public static void openPictureSelect(boolean fromPublic, int type, List media_list) {
        // The tracked top activity both launches the page and receives the result under request
        // code 101. media_list is cast to Serializable, so it must be a serializable List or the
        // cast throws ClassCastException.
        Activity activity = ActivityTracker.getCurrentActivity();
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        intent.putExtra("fromPublic", fromPublic);
        intent.putExtra("type",type);
        intent.putExtra("media_list", (Serializable) media_list);
        activity.startActivityForResult (intent, 101);
    }

    /**
     * 公共路由：打开替换图片选择页
     */
    public static void openRePictureSelect(Activity activity, boolean fromPublic, int type, List media_list) {
        // Same extras and request code 101 as openPictureSelect, but the caller supplies the
        // Activity that receives the result.
        Intent intent = new Intent(activity, RePictureSelectActivity.class);
        intent.putExtra("fromPublic", fromPublic);
        intent.putExtra("type",type);
        intent.putExtra("media_list", (Serializable) media_list);
        activity.startActivityForResult (intent, 101);
    }

    /**
     * 检查聊天是否可用，不可用时弹出提示
     *
     * @param checkType 检查类型
     * @return true 如果聊天可用，否则 false
     */
    public static boolean checkChatAvailable(int checkType) {
        // isAllow starts false and flips only in the branches below. msg defaults to the
        // float-window text and switches to the chat text only when a branch is blocked by
        // isInCall.
        boolean isAllow = false;
        String msg = CommonUtils.getString(R.string.float_window_msg);
        String tips = CommonUtils.getString(R.string.chat_msg);

        // checkType 0, 2 and any unlisted value apply the same rule: no current chat, no active
        // AgoraChatState session, and not in a call. Types 1 and 3 apply the same rule without the
        // session check.
        if (checkType == 0) {
            if (AgoraAVChatManager.getInstance().getCurrentChat() == null &&
                    AgoraChatState.getInstance().getActiveSession() == null) {

                if(!AgoraAVChatManager.getInstance().isInCall()) {
                    isAllow = true;
                }else{
                    msg = tips;
                }
            }
        } else if (checkType == 1) {

            // Example: with no current chat but isInCall true, isAllow stays false and the
            // chat_msg toast is shown. With a current chat, the float_window_msg toast is shown.
            if (AgoraAVChatManager.getInstance().getCurrentChat() == null) {
                if(!AgoraAVChatManager.getInstance().isInCall()) {
                    isAllow = true;
                }else{
                    msg = tips;
                }
            }
        } else if (checkType == 2) {
            if (AgoraAVChatManager.getInstance().getCurrentChat() == null &&
                    AgoraChatState.getInstance().getActiveSession() == null) {
                if(!AgoraAVChatManager.getInstance().isInCall()) {
                    isAllow = true;
                }else{
                    msg = tips;
                }
            }
        } else if (checkType == 3) {
            if (AgoraAVChatManager.getInstance().getCurrentChat() == null) {
                if(!AgoraAVChatManager.getInstance().isInCall()) {
                    isAllow = true;
                }else{
                    msg = tips;
                }
            }
        } else if (checkType == 4) {
            // Type 4 passes the first test when not in a call or when there is no current chat,
            // and then also requires no active session. It never switches to chat_msg, so any
            // refusal shows float_window_msg.
            if (!AgoraAVChatManager.getInstance().isInCall() || AgoraAVChatManager.getInstance().getCurrentChat() == null) {
                if (AgoraChatState.getInstance().getActiveSession() == null) {
                    isAllow = true;
                }
            }
        } else {
            if (AgoraAVChatManager.getInstance().getCurrentChat() == null &&
                    AgoraChatState.getInstance().getActiveSession() == null) {

                if(!AgoraAVChatManager.getInstance().isInCall()) {
                    isAllow = true;
                }else{
                    msg = tips;
                }
            }
        }

        // The toast is shown only when the result is false, so callers that receive true get no
        // message.
        if (!isAllow) {
            CommonUtils.showToast(msg);
        }

        return isAllow;
    }

    /**
     * 创建 MainActivity 的 Intent
     */
    public static Intent createMainIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * 打开动态详情（通过 startActivityForResult，requestCode 为 -1）
     */
    public static void openDynamicDetailResult(int type, Dynamic dynamic, int position) {
        Activity baseActivity = ActivityTracker.getCurrentActivity();
        if (baseActivity.getClass().equals(DynamicDetailActivity.class)) {
            return;
        }

        if (dynamic instanceof DynamicLoveMsg) {
            Dynamic dynamic1 = new Dynamic();
            dynamic1.setDynamic_id(dynamic.getDynamic_id());
            dynamic1.setUid(dynamic.getUid());
            dynamic1.setType(dynamic.getType());
            dynamic1.setVideo(dynamic.getVideo());
            dynamic1.setImgs(dynamic.getImgs());
            dynamic = dynamic1;
        }

        Intent intent = new Intent(baseActivity, DynamicDetailActivity.class);
        intent.putExtra("dynamic", dynamic);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        // With a negative request code, Android starts the activity without delivering a result,
        // so this behaves like openDynamicDetail apart from its name.
        baseActivity.startActivityForResult(intent, -1);
        ActivityAnimator.applyEnterTransition(baseActivity);
    }

    /**
     * 处理系统消息点击事件
     *
     * @param weakContext Context的弱引用，避免内存泄漏
     * @param selectMsg   系统消息对象
     */
    public static void handleSystemMessage(WeakReference<Context> weakContext, MsgSystemOfficiResponse.MsgSystem selectMsg) {
        // A null message or one without a URL is ignored.
        if (selectMsg == null || TextUtils.isEmpty(selectMsg.getUrl())) {
            return;
        }
        Intent intent = null;
        // For category 300 the URL field holds a keyword rather than an address. Four keywords map
        // to fixed pages and any other keyword is passed to routeAction.
        if (selectMsg.getCat() == 300) {

            if (selectMsg.getUrl().equals("app_faceEdit")) {
                intent = new Intent(weakContext.get(), EditUserActivity.class);
            } else if (selectMsg.getUrl().equals("app_task")) {
                // app_task and the routeAction fallback start their own activity, so intent stays
                // null and the final startActivity is skipped for them.
                AppRouter.routeAction(weakContext, "task", null);
            } else if (selectMsg.getUrl().equals("app_walletRecord")) {
                intent = new Intent(weakContext.get(), AllDetailActivity.class);
            } else if (selectMsg.getUrl().equals("app_shoolCenter")) {
                intent = new Intent(weakContext.get(), H5WebViewActivity.class);
                intent.putExtra("title", CommonUtils.getString(R.string.my_level));
                // The level page is a web view on the /event/jump/mylevel path.
                intent.putExtra("hall_master_data", ApiUrls.buildUrl("/event/jump/mylevel"));
            } else if (selectMsg.getUrl().equals("sweet_circle")) {

                intent = new Intent(weakContext.get(), DynamicListActivity.class);

                // Besides opening the list, this writes an empty string to dynamic_point_appface
                // in the file_settings preferences.
                PreferenceStore.get(weakContext.get(), "file_settings").putString("dynamic_point_appface", "");
            } else {
                // Any other keyword, together with the message's value, is routed as an action. An
                // unrecognised one reaches routeAction's web-view fallback with the keyword as the
                // URL.
                AppRouter.routeAction(weakContext, selectMsg.getUrl(), selectMsg.getValue());
            }
        } else if (selectMsg.getCat() == 302) {
            // 外链
            intent = new Intent(weakContext.get(), H5WebViewActivity.class);
            // For category 302 the URL is opened directly, with the message's own title. Messages
            // of any other category leave intent null and do nothing.
            intent.putExtra("hall_master_data", selectMsg.getUrl());
            intent.putExtra("title", selectMsg.getTitle());
        }

        if (intent != null) {
            weakContext.get().startActivity(intent);
        }
    }

    private static void checkRealPersonVerify(WeakReference<Context> weakContext) {
        // When DoubleUtils.isFastDoubleClick reports a rapid repeat, the call returns before any
        // request is sent.
        if (DoubleUtils.isFastDoubleClick()) {
            return;
        }

        // Only the common base parameters are posted; the server identifies the user from them.
        HashMap<String, String> params = CommonUtils.createBaseParams();

        HttpRestClient.postDefault(ApiUrls.buildUrl("/v1-1/user/verify"), new RequestParams (params), new FlexibleJsonResponseHandler(VerifyResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                if (baseResponse.getResult() == 1) {
                    VerifyResponse response = (VerifyResponse) baseResponse;
                    if (response.getData() != null) {

                        // The complete flag is saved to AppConfigManager before any navigation, so
                        // it is updated even when the result page is chosen.
                        AppConfigManager.getInstance().setRealPersonComplete(response.getData().getRealpersoncomplete());

                        int realpersonverify = response.getData().getRealpersonverify();

                        // realpersonverify 1 or 2 opens the result page. Any other value opens the
                        // auth page with both realpersoncomplete and realpersonverify. With result
                        // 1 but null data, nothing opens and no message is shown.
                        if(realpersonverify==1 || realpersonverify==2){
                            Intent i = new Intent(weakContext.get(), PersonfaceAuthResultActivity.class);
                            weakContext.get().startActivity(i);

                            return;
                        }

                        Intent i = new Intent(weakContext.get(), PersonfaceAuthActivity.class);
                        i.putExtra("realpersoncomplete", response.getData().getRealpersoncomplete());
                        i.putExtra("realpersonverify",response.getData().getRealpersonverify());

                        weakContext.get().startActivity(i);
                    }
                } else {
                    // When result is not 1, the server's own message is shown.
                    CommonUtils.showToast(baseResponse.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Every network failure handler in this class shows the same fail_to_net toast and
                // does not navigate.
                CommonUtils.showToastRes(R.string.fail_to_net);
            }
        });
    }

    private static void openPartyPrepare(Activity baseActivity) {
        // Without an Activity, no request is sent.
        if (baseActivity == null) {
            return;
        }

        HashMap<String, String> params = CommonUtils.createBaseParams();

        HttpRestClient.postDefault(ApiUrls.buildUrl("/live/party/get_seal_v2"), new RequestParams (params), new TypedJsonResponseHandler<GetSealResponse>(GetSealResponse.class) {
            @Override
            public void onSuccess(GetSealResponse baseResponse) {
                // Result 1 opens the prepare page in mode 2 from the captured Activity. Otherwise
                // the server message is shown only if it is non-empty, and a null response does
                // nothing.
                if (baseResponse != null && baseResponse.result == 1) {
                    LiveAndPartyPrepareActivity.start(baseActivity, 2);
                }else if (baseResponse != null && !TextUtils.isEmpty(baseResponse.msg)) {
                    CommonUtils.showToast(baseResponse.msg);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToastRes(R.string.fail_to_net);
            }
        });
    }

    private static void openChatSession(WeakReference<Context> weakContext , final String uid) {
        HashMap<String, String> params = CommonUtils.createBaseParams();
        // The target user id is posted as touid so the reply carries that user's nickname for the
        // chat header.
        params.put("touid", uid);

        HttpRestClient.postDefault(ApiUrls.buildUrl("/v1-1/user/space"), new RequestParams (params), new FlexibleJsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                // A result other than 1, or missing data, ends here with no chat and no message.
                if (baseResponse.getResult() == 1) {
                    ToUserRoomInfoResponse response = (ToUserRoomInfoResponse) baseResponse;
                    if (response.getData() != null) {
                        SessionHelper.startP2PChat(weakContext.get(), uid, null, response.getData().getNickname());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToastRes(R.string.fail_to_net);
            }
        });
    }

    /**
     * 请求首页小视频数据
     *
     * @param weakContext Context的弱引用，避免内存泄漏
     */
    private static void requestHomePageVideo(WeakReference<Context> weakContext) {
        // The same rapid-repeat guard as checkRealPersonVerify, so repeated taps send a single
        // request.
        if (DoubleUtils.isFastDoubleClick()) {
            return;
        }

        HashMap<String, String> params = CommonUtils.createBaseParams();

        HttpRestClient.postDefault(ApiUrls.buildUrl("/account/homePageVideo"), new RequestParams (params), new FlexibleJsonResponseHandler(HomePageVideoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                final HomePageVideoResponse response = (HomePageVideoResponse) baseResponse;
                // Result 1 with data opens the video page, passing the data under the data extra.
                // Result 400041 shows a verification prompt instead. Any other outcome, including
                // result 1 without data, toasts the server message.
                if (baseResponse.getResult() == 1 && response.getData() != null) {
                    Intent i = new Intent(weakContext.get(), HomePageVideoActivity.class);
                    i.putExtra("data", response.getData());
                    weakContext.get().startActivity(i);
                } else if (response.getResult() == 400041) {
                    final ConfirmDialog dialog = new ConfirmDialog(weakContext.get());

                    // The dialog cannot be dismissed by back or by touching outside; only its two
                    // buttons close it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.setMessage(response.getMsg());

                    dialog.setPositiveButton(CommonUtils.getString(R.string.to_verify), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // realpersonverify 2 opens the result page. Any other value opens the
                            // auth page with both status values, the same split that
                            // checkRealPersonVerify uses except that 1 here goes to the auth page.
                            if (response.getData().getRealpersonverify() == 2) {
                                Intent intent = new Intent(weakContext.get(), PersonfaceAuthResultActivity.class);
                                weakContext.get().startActivity(intent);
                            } else {
                                Intent intent = new Intent(weakContext.get(), PersonfaceAuthActivity.class);
                                intent.putExtra("realpersoncomplete", response.getData().getRealpersoncomplete());
                                intent.putExtra("realpersonverify", response.getData().getRealpersonverify());
                                weakContext.get().startActivity(intent);
                            }

                            // The dialog is dismissed after the new activity is started.
                            dialog.dismiss();
                        }
                    });

                    dialog.setNegativeButton(CommonUtils.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    CommonUtils.showToast(baseResponse.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToastRes(R.string.fail_to_net);
            }
        });
    }

}
