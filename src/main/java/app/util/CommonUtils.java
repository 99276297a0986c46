/*
 * Static helpers used across the app, many reached through alias methods that forward unchanged to
 * one implementation. Request maps come from getBaseParams, which reads the session, language and
 * package version anew on each call. Toasts all end in showToast(String), which moves to the main
 * thread through a shared Handler when needed. Images load through Glide, or Fresco for
 * SimpleDraweeView, unless the context is a finishing activity. Loosely typed sex, age and level
 * values are turned into ints by toInt before they pick icons, texts and visibility; profile texts
 * turn null values into empty strings or lists.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.bean.http.my.TagResponse;
import com.qy.vicq.R;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import dd.AppContext;
import locale.ContextWrapperFactory;
import session.UserSession;

/**
 * Shared helpers: request parameter maps pre-filled with the common fields, strings and toasts,
 * keyboard, image loading, level/age badges and the profile texts of a user. Several names do
 * the same thing (the callers use all of them).
 */
public final class CommonUtils {
    /**
     * Bound to the main looper, so a toast asked for on a worker thread is posted to the UI
     * thread, where Toast can be shown.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CommonUtils() {
    }

    // ---------------------------------------------------------------- request parameters

    /**
     * A new parameter map with the common fields: uid, token (the session), lang (app language),
     * platform "android" and the app version name.
     */
    public static HashMap<String, String> getBaseParams() {
        // Each call builds a new map, so a caller can add its own fields without changing the map
        // of any other request.
        HashMap<String, String> map = new HashMap<>();
        UserSession session = UserSession.getInstance();
        map.put("uid", String.valueOf(session.getUid()));
        map.put("token", session.getToken());
        map.put("lang", ContextWrapperFactory.getInstance().getLanguage());
        map.put("platform", "android");
        map.put("version", versionName());
        return map;
    }

    /**
     * Each alias below returns its own fresh map from getBaseParams.
     */
    public static HashMap<String, String> baseParams() { return getBaseParams(); }
    public static HashMap<String, String> buildBaseParams() { return getBaseParams(); }
    public static HashMap<String, String> commonParams() { return getBaseParams(); }
    public static HashMap<String, String> createBaseParams() { return getBaseParams(); }
    public static HashMap<String, String> createParamMap() { return getBaseParams(); }
    public static HashMap<String, String> createParams() { return getBaseParams(); }
    public static HashMap<String, String> getCommonParams() { return getBaseParams(); }
    public static HashMap<String, String> getParamMap() { return getBaseParams(); }
    public static HashMap<String, String> newHashMap() { return getBaseParams(); }
    public static HashMap<String, String> newParamMap() { return getBaseParams(); }
    public static HashMap<String, String> newParams() { return getBaseParams(); }

    private static String versionName() {
        Context c = AppContext.getContext();
        // Any exception from the package lookup gives an empty version instead of failing the
        // whole parameter build.
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Lower-case hex MD5 of s (device ids and signatures). */
    public static String digest(String s) {
        try {
            // A null s fails inside the try, so it surfaces as IllegalStateException, the same as
            // a missing MD5 algorithm or encoding.
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints "ff" rather than a
                // sign-extended value; %02x pads 10 to "0a", so the 16 MD5 bytes always give 32
                // characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String signString(String s) {
        return digest(s);
    }

    // ---------------------------------------------------------------- strings and toasts

    public static String getString(int resId) {
        return AppContext.getContext().getString(resId);
    }

    public static String getResString(int resId) { return getString(resId); }
    public static String getStr(int resId) { return getString(resId); }
    public static String getStringRes(int resId) { return getString(resId); }

    /** Shows a short toast; safe from any thread; empty text shows nothing. */
    public static void showToast(final String text) {
        // Null and "" both return here, so neither a Toast nor a posted Runnable is created.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it is queued to MAIN
        // and shows later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void showToast(int resId) { showToast(getString(resId)); }
    /**
     * A String argument binds to showToast(String) as the more specific overload; this one covers
     * other objects, such as 42 becoming "42". A null argument stays null and shows nothing.
     */
    public static void showToast(Object text) { showToast(text == null ? null : String.valueOf(text)); }
    public static void showToastRes(int resId) { showToast(resId); }
    public static void showToastText(Object text) { showToast(text); }
    public static void showToastMessage(String text) { showToast(text); }
    public static void showToastMsg(String text) { showToast(text); }
    public static void showMessage(String text) { showToast(text); }
    public static void showMessageRes(int resId) { showToast(resId); }
    public static void showErrorToast(Object text) { showToast(text); }
    public static void toast(int resId) { showToast(resId); }
    public static void toast(String text) { showToast(text); }
    public static void toastRes(int resId) { showToast(resId); }
    public static void toastText(String text) { showToast(text); }
    public static void toastMessage(String text) { showToast(text); }

    // ---------------------------------------------------------------- numbers

    /** 12345 -> "12,345". */
    public static String formatNumber(long n) {
        // Locale.US always groups with commas, so -1234567 gives "-1,234,567" whatever the device
        // language.
        return NumberFormat.getIntegerInstance(Locale.US).format(n);
    }

    public static String formatCount(int n) {
        return String.valueOf(n);
    }

    /** A number without trailing zeros, at most two decimals: 12.50 -> "12.5". */
    public static String formatAmount(Object amount) {
        if (amount == null) {
            return "0";
        }
        try {
            // ROUND_DOWN cuts rather than rounds, so "12.999" becomes 12.99; for "100" the scale-2
            // value 100.00 strips to 1E+2, and toPlainString still prints "100".
            BigDecimal d = new BigDecimal(String.valueOf(amount).trim()).setScale(2, BigDecimal.ROUND_DOWN);
            return d.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "abc", is returned as given rather than shown as
            // 0.
            return String.valueOf(amount);
        }
    }

    private static int toInt(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o == null) {
            return 0;
        }
        try {
            // Text is parsed as a double and then cut, so "3.7" gives 3 and " 25 " gives 25;
            // anything else that does not parse gives 0.
            return (int) Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- keyboard

    /** Shows (show = true) or hides the soft keyboard for editText. */
    public static void showSoftInput(boolean show, Context context, EditText editText) {
        if (editText == null) {
            return;
        }
        // With no context given, the EditText's own context is used to reach the input method
        // service.
        Context c = context != null ? context : editText.getContext();
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            // Focus is requested first because the input method only opens for a view that has
            // focus.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * All five aliases pass show unchanged, so hideKeyboard(true, ...) shows the keyboard just as
     * showSoftInput does.
     */
    public static void hideKeyboard(boolean show, Context context, EditText editText) { showSoftInput(show, context, editText); }
    public static void hideSoftInput(boolean show, Context context, EditText editText) { showSoftInput(show, context, editText); }
    public static void setKeyboardVisible(boolean show, Context context, EditText editText) { showSoftInput(show, context, editText); }
    public static void setSoftInputVisible(boolean show, Context context, EditText editText) { showSoftInput(show, context, editText); }
    public static void toggleKeyboard(boolean show, Context context, EditText editText) { showSoftInput(show, context, editText); }

    public static void vibrate(Context context, long millis) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator, or where the service is missing, are skipped silently.
        if (v != null && v.hasVibrator()) {
            v.vibrate(millis);
        }
    }

    /** Drops the cached language so the next read takes the saved setting. */
    public static void clearLocaleCache(Context context) {
        ContextWrapperFactory.getInstance().clearCache();
    }

    // ---------------------------------------------------------------- images

    private static boolean usable(Context c) {
        // Any context that is not an Activity counts as usable; an Activity that is finishing
        // makes the loaders return without starting Glide.
        return !(c instanceof Activity) || !((Activity) c).isFinishing();
    }

    /** Glide load of url into view with placeholderRes (0 = none) also shown on error. */
    public static void loadImage(Context context, String url, int placeholderRes, ImageView view) {
        if (view == null) {
            return;
        }
        Context c = context != null ? context : view.getContext();
        if (!usable(c)) {
            return;
        }
        RequestOptions options = new RequestOptions();
        // With placeholderRes 0 the options stay empty, so nothing shows while loading or after a
        // failed load.
        if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes).error(placeholderRes);
        }
        Glide.with(c).load(url).apply(options).into(view);
    }

    /** Fresco load into a SimpleDraweeView; other ImageViews go through Glide. */
    public static void loadImage(ImageView view, String url) {
        // SimpleDraweeView is checked first because it is also an ImageView; an empty url passes a
        // null URI instead of parsing an empty string.
        if (view instanceof SimpleDraweeView) {
            ((SimpleDraweeView) view).setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
        } else if (view != null) {
            // The view's own context is used and placeholder 0, so this path shows no placeholder
            // image.
            loadImage(view.getContext(), url, 0, view);
        }
    }

    public static void loadImageWithDefault(Context context, String url, int placeholderRes, ImageView view) {
        loadImage(context, url, placeholderRes, view);
    }

    public static void loadFaceImage(Context context, String url, int placeholderRes, ImageView view) {
        loadImage(context, url, placeholderRes, view);
    }

    /** Round avatar. */
    public static void loadAvatar(Context context, String url, int placeholderRes, ImageView view) {
        if (view == null) {
            return;
        }
        Context c = context != null ? context : view.getContext();
        if (!usable(c)) {
            return;
        }
        // The circle crop is the base of the options, and the placeholder and error image are
        // added onto it, so both apply to the round load.
        RequestOptions options = RequestOptions.circleCropTransform();
        if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes).error(placeholderRes);
        }
        Glide.with(c).load(url).apply(options).into(view);
    }

    public static void loadAvatar(ImageView view, String url) {
        if (view instanceof SimpleDraweeView) {
            loadImage(view, url);
        } else {
            // Glide views get default_circle_bg as placeholder and error image; a SimpleDraweeView
            // goes through loadImage, which sets only its URI.
            loadAvatar(null, url, R.drawable.default_circle_bg, view);
        }
    }

    public static void loadCircleImage(Context context, String url, int placeholderRes, ImageView view) {
        loadAvatar(context, url, placeholderRes, view);
    }

    public static void loadRoundAvatar(Context context, String url, int placeholderRes, ImageView view) {
        loadAvatar(context, url, placeholderRes, view);
    }

    /** The animated (web) face when there is one, else the plain picture. */
    public static void loadWithWebFace(ImageView view, String webFace, String url) {
        // A null or empty webFace falls back to url; url is not checked here.
        loadImage(view, TextUtils.isEmpty(webFace) ? url : webFace);
    }

    public static void setPlaceholder(SimpleDraweeView view, int resId) {
        view.getHierarchy().setPlaceholderImage(resId);
    }

    // ---------------------------------------------------------------- badges

    /** Age text with the sex icon (1 = male: boy icon, else girl icon). */
    public static void setAgeText(TextView view, Object sex, Object age) {
        if (view == null) {
            return;
        }
        // Age goes through toInt, so 25, "25" and 25.0 all print "25", and a null or non-number
        // age prints "0".
        view.setText(String.valueOf(toInt(age)));
        // Only a sex that reads as 1 gets the boy icon, drawn on the left; 2, null or text that
        // does not parse all get the girl icon.
        view.setCompoundDrawablesWithIntrinsicBounds(toInt(sex) == 1 ? R.drawable.user_sex_boy : R.drawable.user_sex_girl, 0, 0, 0);
    }

    public static void setAgeView(TextView view, Object sex, Object age) { setAgeText(view, sex, age); }
    public static void setSexAge(TextView view, Object sex, Object age) { setAgeText(view, sex, age); }
    public static void setSexAndAge(TextView view, Object sex, Object age) { setAgeText(view, sex, age); }

    /** "Lv.n" on a pill; hidden when the level is 0 or less. Colour by sex (1 = male). */
    public static void applyLevelStyle(View view, Object sex, Object level) {
        if (view == null) {
            return;
        }
        int lv = toInt(level);
        // Example: level "3" shows "Lv.3"; 0, null or "abc" hide the view, yet its text and
        // background are still set.
        view.setVisibility(lv > 0 ? View.VISIBLE : View.GONE);
        if (view instanceof TextView) {
            ((TextView) view).setText("Lv." + lv);
        }
        // Two opaque ARGB colours: one for sex 1 and one for every other value.
        view.setBackgroundColor(toInt(sex) == 1 ? 0xFF4A90E2 : 0xFFFF5676);
    }

    /** Men show their wealth level, women their charm level. */
    public static void setLevelText(View view, Object sex, Object wealthLevel, Object charmLevel) {
        // Example: sex "1", wealth 5, charm 9 gives "Lv.5"; sex 2 with the same values gives
        // "Lv.9".
        applyLevelStyle(view, sex, toInt(sex) == 1 ? wealthLevel : charmLevel);
    }

    public static void setGradeText(View view, Object sex, Object wealth, Object charm) { setLevelText(view, sex, wealth, charm); }
    public static void setLevelBadge(View view, Object sex, Object wealth, Object charm) { setLevelText(view, sex, wealth, charm); }
    public static void setLevelView(View view, Object sex, Object wealth, Object charm) { setLevelText(view, sex, wealth, charm); }
    public static void setUserLevel(View view, Object sex, Object wealth, Object charm) { setLevelText(view, sex, wealth, charm); }
    public static void showLevel(View view, Object sex, Object wealth, Object charm) { setLevelText(view, sex, wealth, charm); }
    /**
     * These three-argument overloads skip the choice by sex and show the given level directly.
     */
    public static void setUserLevel(View view, Object sex, Object level) { applyLevelStyle(view, sex, level); }
    public static void showLevel(View view, Object sex, Object level) { applyLevelStyle(view, sex, level); }

    // ---------------------------------------------------------------- a user's profile texts

    private static String kv(ToUserRoomInfoResponse.KeyValue v) {
        // A missing KeyValue and a KeyValue with a null value both give "", so the text getters
        // below never return null for a present field.
        return v == null || v.getValue() == null ? "" : v.getValue();
    }

    public static String formatMarriage(ToUserRoomInfoResponse.ToUserRoom room) { return kv(room.getMarriage()); }
    public static String formatTrade(ToUserRoomInfoResponse.ToUserRoom room) { return kv(room.getTrade()); }
    public static String formatLocation(ToUserRoomInfoResponse.ToUserRoom room) { return kv(room.getLive_location()); }

    /** Spoken languages joined with ", ". */
    public static String formatLanguages(ToUserRoomInfoResponse.ToUserRoom room) {
        List<ToUserRoomInfoResponse.KeyValue> langs = room.getSpeak_lang();
        // A null list gives ""; an empty list also gives "" through the loop.
        if (langs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (ToUserRoomInfoResponse.KeyValue l : langs) {
            // The separator goes in only once text exists, so leading empty values vanish: [null,
            // "A", "B"] gives "A, B", while ["A", null] gives "A, ".
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(kv(l));
        }
        return sb.toString();
    }

    public static String getEmotionText(ToUserRoomInfoResponse.ToUserRoom room) { return formatMarriage(room); }
    public static String getOccupationText(ToUserRoomInfoResponse.ToUserRoom room) { return formatTrade(room); }
    public static String getResidentText(ToUserRoomInfoResponse.ToUserRoom room) { return formatLocation(room); }
    public static String getLanguageText(ToUserRoomInfoResponse.ToUserRoom room) { return formatLanguages(room); }

    /** The user's intro, or the default intro when the user wrote none. */
    public static String getIntro(ToUserRoomInfoResponse.ToUserRoom room) {
        // A null or empty intro picks the default intro, which is returned as stored.
        return TextUtils.isEmpty(room.getIntro()) ? room.getDefaultIntro() : room.getIntro();
    }

    /** Skills the user picked. */
    public static List getFeatureChoices(ToUserRoomInfoResponse.ToUserRoom room) {
        // A null skills list becomes a new empty raw list, so callers can iterate without a null
        // check.
        return room.getSkills() == null ? new ArrayList() : room.getSkills();
    }

    /** Tag groups: 1 sport, 2 food, 3 music. */
    public static List<TagResponse.ChildTag> getMotionChoices(ToUserRoomInfoResponse.ToUserRoom room) { return tagGroup(room, 1); }
    public static List<TagResponse.ChildTag> getFoodChoices(ToUserRoomInfoResponse.ToUserRoom room) { return tagGroup(room, 2); }
    public static List<TagResponse.ChildTag> getMusicChoices(ToUserRoomInfoResponse.ToUserRoom room) { return tagGroup(room, 3); }

    private static List<TagResponse.ChildTag> tagGroup(ToUserRoomInfoResponse.ToUserRoom room, int id) {
        // Every group whose id matches is merged in order, so two groups with id 2 give one
        // combined list; no match or a null tag list gives an empty list.
        List<TagResponse.ChildTag> out = new ArrayList<>();
        if (room.getTag() != null) {
            for (TagResponse.Tags t : room.getTag()) {
                // Groups with a null child list are skipped, so addAll never receives null.
                if (t.getId() == id && t.getTags() != null) {
                    out.addAll(t.getTags());
                }
            }
        }
        return out;
    }

    /** The user's tags by group id (1 sport, 2 food, 3 music). */
    public static HashMap<Integer, List<TagResponse.ChildTag>> parseTags(ToUserRoomInfoResponse.ToUserRoom room) {
        HashMap<Integer, List<TagResponse.ChildTag>> map = new HashMap<>();
        // The map always holds keys 1, 2 and 3, each with a list that may be empty; each call
        // scans the tag groups three times.
        for (int id = 1; id <= 3; id++) {
            map.put(id, tagGroup(room, id));
        }
        return map;
    }

    public static String getUserName(ToUserRoomInfoResponse.ToUserRoom room) { return room.getNickname(); }
    public static int getUserSex(ToUserRoomInfoResponse.ToUserRoom room) { return room.getSex(); }
    public static int getUserAge(ToUserRoomInfoResponse.ToUserRoom room) { return room.getAge(); }
    public static String getUserAvatar(ToUserRoomInfoResponse.ToUserRoom room) { return room.getAppface(); }

    /** Copies the own profile basics into the session. */
    public static void saveUserInfo(ToUserRoomInfoResponse.ToUserRoom room) {
        // The four values are written to the session one after another.
        UserSession s = UserSession.getInstance();
        s.setNickname(room.getNickname());
        s.setAppFace(room.getAppface());
        s.setSex(room.getSex());
        s.setEmail(room.getEmail());
    }
}
