package session;

import android.app.Activity;
import android.text.TextUtils;

import dd.AppContext;
import prefs.PreferenceStore;

/**
 * The signed-in user: who it is (uid, token, profile basics) and that user's settings. The
 * profile lives in the preference file "user_session"; the settings and the server config
 * (getPreferences/getPrefs/getConfig/getStore/... all name the same store) live in
 * "file_settings". LoginManager fills the session after a login (saveLogin + the setters) and
 * clear() ends it.
 */
public class UserSession {
    public static final String SESSION_FILE = "user_session";
    public static final String SETTINGS_FILE = "file_settings";

    private static final UserSession INSTANCE = new UserSession();

    private final PayHelper payHelper = new PayHelper();

    protected UserSession() {
    }

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public static UserSession get() {
        return INSTANCE;
    }

    public static UserSession current() {
        return INSTANCE;
    }

    /** The signed-in user's profile (this session). */
    public static UserSession getCurrentUser() {
        return INSTANCE;
    }

    // Opened from the current application each time (Android caches the files), so the session
    // is always the one of the running application.
    private PreferenceStore session() {
        return PreferenceStore.of(AppContext.getContext(), SESSION_FILE);
    }

    private PreferenceStore settings() {
        return PreferenceStore.of(AppContext.getContext(), SETTINGS_FILE);
    }

    // ---- settings / config stores ----
    public PreferenceStore preferences() { return settings(); }
    public PreferenceStore getPreferences() { return settings(); }
    public PreferenceStore getPrefs() { return settings(); }
    public PreferenceStore getPreferenceStore() { return settings(); }
    public PreferenceStore getStore() { return settings(); }
    public PreferenceStore getStorage() { return settings(); }
    public PreferenceStore getSettings() { return settings(); }
    public PreferenceStore getConfig() { return settings(); }

    public PayHelper getPayHelper() { return payHelper; }

    // ---- login state ----

    /** Records a successful login: the session now belongs to uid with this token. */
    public void saveLogin(int uid, String token) {
        session().put("uid", uid);
        session().put("token", token == null ? "" : token);
        session().put("logged_in", true);
    }

    public boolean isLoggedIn() {
        return session().get("logged_in", false) && getUid() != 0;
    }

    /** Ends the session: the profile is forgotten; the settings stay. */
    public void clear() {
        session().clear();
    }

    public int getUid() { return session().get("uid", 0); }
    public void setUid(int uid) { session().put("uid", uid); }
    public int getUserId() { return getUid(); }
    public String getToken() { return session().get("token", ""); }
    public void setToken(String token) { session().put("token", token); }

    public boolean isSelf(int uid) { return uid != 0 && uid == getUid(); }
    public boolean isSelf(String uid) { return !TextUtils.isEmpty(uid) && uid.trim().equals(String.valueOf(getUid())); }
    public boolean isCurrentUser(String uid) { return isSelf(uid); }
    public boolean isCurrentUser(int uid) { return isSelf(uid); }

    // ---- profile ----
    public String getNickname() { return session().get("nickname", ""); }
    public void setNickname(String name) { session().put("nickname", name); }
    public void saveNickname(String name) { setNickname(name); }
    public String getName() { return getNickname(); }
    public String getUserName() { return getNickname(); }

    public String getAvatar() { return session().get("appface", ""); }
    public String getAppFace() { return getAvatar(); }
    public String getAppface() { return getAvatar(); }
    public void setAppFace(String url) { session().put("appface", url); }
    public void setAvatar(String url) { setAppFace(url); }

    /** 1 = male, 2 = female, 0 = not set. */
    public int getSex() { return session().get("sex", 0); }
    public void setSex(int sex) { session().put("sex", sex); }
    public int getGender() { return getSex(); }

    /** 1 = regular user (caller side), 2 = host. */
    public int getUserType() { return session().get("user_type", 0); }
    public void setUserType(int type) { session().put("user_type", type); }
    public int getRole() { return getUserType(); }

    /** The user's level, from the account (1, 2, 3; 0 = none). */
    public int getUserLevel() { return session().get("user_level", 0); }
    public void setUserLevel(int level) { session().put("user_level", level); }
    /** The same level, as the text the privacy page compares. */
    public String getLevel() { return String.valueOf(getUserLevel()); }
    public long getLevelExpired() { return session().get("level_expired", 0L); }
    public void setLevelExpired(long time) { session().put("level_expired", time); }

    public String getAccount() { return session().get("account", ""); }
    public void setAccount(String account) { session().put("account", account); }
    public void setAppUser(String appUser) { setAccount(appUser); }
    public int getAccountType() { return session().get("account_type", 0); }
    public void setAccountType(int type) { session().put("account_type", type); }
    public int getCardType() { return session().get("card_type", 0); }
    public void setCardType(int type) { session().put("card_type", type); }

    public String getEmail() { return session().get("email", ""); }
    public void setEmail(String email) { session().put("email", email); }
    public int getBindPhone() { return session().get("bind_phone", 0); }
    public void setBindPhone(int bind) { session().put("bind_phone", bind); }

    /** 1 = phone, 2 = email, 3 = Google, 4 = Facebook, 5 = quick registration. */
    public int getLoginType() { return session().get("login_type", 0); }
    public void setLoginType(int type) { session().put("login_type", type); }

    public boolean isFirstLogin() { return session().get("first_login", false); }
    public void setFirstLogin(boolean first) { session().put("first_login", first); }

    public String getLanguage() { return session().get("language", java.util.Locale.getDefault().getLanguage()); }
    public void setLanguage(String language) { session().put("language", language); }

    public String getHelpUrl() { return settings().get("help_url", ""); }

    /** The remark name this user gave to another user, or "" when none. */
    public String getAlias(String uid) { return session().get("remark_" + uid, ""); }
    public void saveRemarkName(String uid, String name) { session().put("remark_" + uid, name); }

    /** Billing for the signed-in user. */
    public static class PayHelper {
        /**
         * With enabled, starts the billing client; PayManager then retries the stored, unfinished
         * purchases and restores pending ones once the client is connected.
         */
        public void init(boolean enabled, Activity activity) {
            if (enabled && activity != null) {
                pay.PayManager.getInstance().init(activity, null, null, 0);
            }
        }
    }
}
