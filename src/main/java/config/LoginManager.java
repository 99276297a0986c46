package config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.bean.http.login.LoginResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.login.activity.Perfect2DataActivity;
import com.lanlarex.qy.login.activity.PerfectDataActivity;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import app.core.Logger;
import app.route.AppRouter;
import app.util.CommonUtils;
import dd.AppContext;
import prefs.PreferenceStore;
import session.UserSession;

/**
 * Signs the user in and out. Every sign-in way (phone + password, phone + SMS code, email, Google,
 * Facebook, quick registration by device id) posts to its /passport endpoint; a LoginResponse
 * with result 1 fills the session (UserSession), re-creates the HTTP client with the new uid and
 * token, and sends the user on: to the profile screen while the profile is unfinished (the sex
 * step alone when the account has a name and photo), else to the
 * main screen. The screen that started the sign-in (a LoginView) shows the loading state and moves
 * on; a screen that is destroyed meanwhile clears itself with setListener(null) and gets no call.
 */
public class LoginManager {
    /** Login types stored in the session (UserSession.getLoginType). */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_GOOGLE = 3;
    public static final int TYPE_FACEBOOK = 4;
    public static final int TYPE_QUICK = 5;

    /** Request code of the Google sign-in screen; LoginActivity hands its result back. */
    public static final int REQUEST_GOOGLE_SIGN_IN = 100;
    /** The main screen re-checks the profile at most this often. */
    private static final long CHECK_INTERVAL_MS = 10 * 60 * 1000L;
    private static final String EVENTS_FILE = "login_events";
    private static final String SETTINGS_INIT_CFG = "init_cfg";

    /** The screen that started the sign-in in progress. */
    public interface LoginView {
        void onLoginComplete();

        void showLoading();

        void hideLoading();

        WeakReference getActivityRef();

        void navigate(Intent intent, boolean finish);
    }

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginView listener;
    private long lastCheckTime;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setListener(LoginView view) {
        listener = view;
    }

    // ---- sign-in ways ----

    public void loginWithPhone(LoginView view, String phone, String password, String areaCode) {
        if (missing(phone, password, areaCode)) {
            return;
        }
        Map<String, String> params = params();
        params.put("phone", phone.trim());
        params.put("password", password);
        params.put("area_code", areaCode);
        post(view, "/passport/login", params, TYPE_PHONE);
    }

    /** Phone + SMS code: signs in, or creates the account when the number is new. */
    public void loginOrRegisterWithPhone(LoginView view, String phone, String code, String areaCode) {
        if (missing(phone, code, areaCode)) {
            return;
        }
        Map<String, String> params = params();
        params.put("phone", phone.trim());
        params.put("code", code.trim());
        params.put("area_code", areaCode);
        post(view, "/passport/phone_login", params, TYPE_PHONE);
    }

    public void registerWithPhone(LoginView view, String phone, String password, String areaCode, String code) {
        if (missing(phone, password, areaCode, code)) {
            return;
        }
        Map<String, String> params = params();
        params.put("phone", phone.trim());
        params.put("password", password);
        params.put("area_code", areaCode);
        params.put("code", code.trim());
        post(view, "/passport/reg", params, TYPE_PHONE);
    }

    public void loginWithEmail(LoginView view, String email, String password) {
        if (missing(email, password)) {
            return;
        }
        Map<String, String> params = params();
        params.put("email", email.trim());
        params.put("password", password);
        post(view, "/passport/email_login", params, TYPE_EMAIL);
    }

    /** Email + code (from /passport/email_code_v2) + password creates an account and signs in. */
    public void registerWithEmail(LoginView view, String email, String password, String code) {
        if (missing(email, password, code)) {
            return;
        }
        Map<String, String> params = params();
        params.put("email", email.trim());
        params.put("password", password);
        params.put("code", code.trim());
        post(view, "/passport/email_reg", params, TYPE_EMAIL);
    }

    /** Registers (or signs in again) the account bound to this device. */
    public void quickRegister(LoginView view, String deviceId) {
        Map<String, String> params = params();
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }
        post(view, "/passport/quick_reg", params, TYPE_QUICK);
    }

    /** Opens Google's account picker; its result comes back to handleGoogleSignInResult. */
    public void loginWithGoogle(Activity activity, LoginView view) {
        listener = view;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        try {
            activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(),
                    REQUEST_GOOGLE_SIGN_IN);
        } catch (ActivityNotFoundException e) {
            view.hideLoading();
            CommonUtils.showToast(R.string.start_google_unavailable);
        }
    }

    public void handleGoogleSignInResult(Intent data, LoginView view) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (!task.isSuccessful() || task.getResult() == null) {
            Logger.getInstance().warn("LoginManager", "google sign-in failed: " + task.getException());
            return;
        }
        GoogleSignInAccount account = task.getResult();
        Map<String, String> params = params();
        params.put("google_id", account.getId());
        params.put("email", nonNull(account.getEmail()));
        params.put("nickname", nonNull(account.getDisplayName()));
        Uri photo = account.getPhotoUrl();
        params.put("appface", photo == null ? "" : photo.toString());
        post(view, "/passport/google_login", params, TYPE_GOOGLE);
    }

    /** Runs Facebook's login; its access token is then exchanged for a session. */
    public void loginWithFacebook(CallbackManager callbackManager, Activity activity, LoginView view) {
        listener = view;
        try {
            com.facebook.login.LoginManager facebook = com.facebook.login.LoginManager.getInstance();
            facebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    AccessToken token = result.getAccessToken();
                    Map<String, String> params = params();
                    params.put("access_token", token.getToken());
                    params.put("fb_id", token.getUserId());
                    post(view, "/passport/fb_login", params, TYPE_FACEBOOK);
                }

                @Override
                public void onCancel() {
                    CommonUtils.showToast(R.string.start_facebook_cancelled);
                }

                @Override
                public void onError(FacebookException error) {
                    CommonUtils.showToast(error.getMessage());
                }
            });
            facebook.logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        } catch (RuntimeException e) {
            // The Facebook SDK throws while it is not set up (no app id).
            Logger.getInstance().warn("LoginManager", "facebook login unavailable: " + e);
            CommonUtils.showToast(R.string.start_login_failed);
        }
    }

    // ---- after sign-in ----

    /** Stores the /cfg/initCfg answer of a new account in the user's settings. */
    public void saveLoginConfig(Object config) {
        UserSession.getInstance().getPreferences().put(SETTINGS_INIT_CFG, new Gson().toJson(config));
    }

    /** The profile step was saved on the server: the session takes the same values. */
    public void updateUserProfile(int sex, String nickname, String birthday) {
        UserSession session = UserSession.getInstance();
        session.setSex(sex);
        if (nickname != null) {
            session.setNickname(nickname);
        }
        if (birthday != null) {
            session.getPreferences().put("birthday", birthday);
        }
    }

    public void setLastCheckTime(long time) {
        lastCheckTime = time;
    }

    /** True when the last profile check is older than the check interval. */
    public boolean isCheckExpired() {
        return System.currentTimeMillis() - lastCheckTime > CHECK_INTERVAL_MS;
    }

    /** Records, once per install, the first time a sign-in page was seen. */
    public void trackFirstLoginEvent(String event) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        PreferenceStore store = PreferenceStore.of(context, EVENTS_FILE);
        if (!store.contains(event)) {
            store.putLong(event, System.currentTimeMillis());
            Logger.getInstance().info("LoginManager", "first event " + event);
        }
    }

    /** The IM link was lost for good (kicked out or refused): noted for the support log. */
    public void reportNeteaseFailTrace() {
        UserSession session = UserSession.getInstance();
        Logger.getInstance().warn("LoginManager", "IM login lost for uid " + session.getUid());
        PreferenceStore prefs = session.getPreferences();
        prefs.put("im_fail_count", prefs.get("im_fail_count", 0) + 1);
        prefs.put("im_fail_time", System.currentTimeMillis());
    }

    // ---- sign-out ----

    /** Ends the session; the HTTP client drops the old uid and token. */
    public void logout() {
        UserSession.getInstance().clear();
        HttpRestClient.init();
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class).logout();
    }

    /** Signs out of Facebook too, so the next Facebook login asks again. */
    public void logOut() {
        try {
            com.facebook.login.LoginManager.getInstance().logOut();
        } catch (RuntimeException e) {
            Logger.getInstance().warn("LoginManager", "facebook logout: " + e);
        }
    }

    /** Leaves the app: every screen is closed. */
    public void exitApp() {
        ActivityTracker.finishAll();
    }

    // ---- values other code sends along ----

    /** The common fields (uid, token, lang...) as a URL query, posted to the app's web pages. */
    public String buildAuthQuery() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(CommonUtils.getBaseParams()).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    public String getAndroidId() {
        Context context = AppContext.getContext();
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public int getAppVersionCode() {
        Context context = AppContext.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return 0;
        }
    }

    /** The store channel from the manifest meta-data "CHANNEL"; "google_play" when it is not set. */
    public String getChannel() {
        Context context = AppContext.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("CHANNEL") != null) {
                return String.valueOf(meta.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
            // no meta-data: the default channel
        }
        return "google_play";
    }

    // ---- internals ----

    private Map<String, String> params() {
        HashMap<String, String> params = CommonUtils.getBaseParams();
        params.put("device_id", getAndroidId());
        return params;
    }

    private void post(final LoginView view, String path, Map<String, String> params, final int loginType) {
        listener = view;
        view.showLoading();
        HttpRestClient.postDefault(ApiUrls.getUrl(path), new RequestParams(params),
                new FlexibleJsonResponseHandler(LoginResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        LoginView current = listener == view ? view : null;
                        if (current != null) {
                            current.hideLoading();
                        }
                        LoginResponse login = (LoginResponse) response;
                        if (login.getResult() != 1 || login.getData() == null) {
                            CommonUtils.showToast(TextUtils.isEmpty(login.getMsg())
                                    ? CommonUtils.getString(R.string.start_login_failed) : login.getMsg());
                            return;
                        }
                        onLoggedIn(current, login.getData(), loginType);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (listener == view) {
                            view.hideLoading();
                        }
                        CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    private void onLoggedIn(LoginView view, LoginResponse.LoginData data, int loginType) {
        UserSession session = UserSession.getInstance();
        session.saveLogin(data.getUid(), data.getToken());
        session.setLoginType(loginType);
        session.setNickname(nonNull(data.getNickname()));
        session.setAppFace(nonNull(data.getAppface()));
        session.setSex(data.getSex());
        session.setUserType(data.getUserType());
        session.setAccount(nonNull(data.getAppuser()));
        session.setEmail(nonNull(data.getEmail()));
        session.setBindPhone(data.getBindphone());
        session.setUserLevel(data.getLevel());
        session.setLevelExpired(data.getLevelExpired());
        session.getPreferences().put("vip_show", nonNull(data.getVip_show()));
        session.getPreferences().put("is_slide", data.getIs_slide());
        HttpRestClient.init();
        com.lanlarex.qy.msg.session.SessionHelper.loginIm();
        Activity activity = view == null || view.getActivityRef() == null ? null : (Activity) view.getActivityRef().get();
        if (activity == null) {
            return;
        }
        Intent next;
        if (data.getUnfinish() == 1) {
            // An account that brought its name and photo (e.g. from Google) is only asked the sex.
            next = new Intent(activity, TextUtils.isEmpty(data.getAppface()) || TextUtils.isEmpty(data.getNickname())
                    ? PerfectDataActivity.class : Perfect2DataActivity.class);
            next.putExtra("appface", data.getAppface());
            next.putExtra("nickname", data.getNickname());
        } else {
            next = AppRouter.createMainIntent(activity);
        }
        next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        view.navigate(next, true);
        view.onLoginComplete();
    }

    private static boolean missing(String... values) {
        for (String v : values) {
            if (v == null || v.trim().isEmpty()) {
                CommonUtils.showToast(R.string.start_fill_all);
                return true;
            }
        }
        return false;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
