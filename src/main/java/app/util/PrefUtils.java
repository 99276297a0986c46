/*
 * Reads and writes values in the SharedPreferences file named by PREF_NAME, opened with mode 0
 * (MODE_PRIVATE). isOnline goes through getPrefString with the application instance.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanlarex.qy.VicqApplication;

public abstract class PrefUtils {

    /**
     * This field is public and not final, so reassigning it sends every later read and write to a
     * different file.
     */
    public static String PREF_NAME = "Melopref_utils";


    public static boolean getPrefBoolean(Context context,
                                         String key, boolean defaultValue) {
        final SharedPreferences settings = context.getSharedPreferences(
                PREF_NAME, 0);
        return settings.getBoolean(key, defaultValue);
    }

    public static boolean isOnline() {
        String online = PrefUtils.getPrefString(VicqApplication.getInstance(), "online", "");
        // A missing or empty "online" value counts as online. Any other value counts only when it
        // is exactly "true", so "TRUE" or "false" give false.
        if (TextUtils.isEmpty(online)) {
            return true;
        }

        return !TextUtils.isEmpty(online) && online.equals("true");
    }

    public static String getPrefString(Context context, String key,
                                       final String defaultValue) {
        final SharedPreferences settings = context.getSharedPreferences(
                PREF_NAME, 0);
        return settings.getString(key, defaultValue);
    }
    public static boolean putPrefBoolean(Context context, String key, boolean value) {
        final SharedPreferences settings = context.getSharedPreferences(
                PREF_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

}
