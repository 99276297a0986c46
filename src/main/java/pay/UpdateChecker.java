package pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * App updates come from Google Play. check() opens the app's store page, where Play offers the
 * update; checkUpdate() runs at start and opens the store page only when the user was sent there
 * before and the installed version has not changed since (the update is still pending), at most
 * once a day.
 */
public class UpdateChecker {
    private static final String PREFS = "update_checker";
    private static final String KEY_PENDING_VERSION = "pending_version";
    private static final String KEY_LAST_PROMPT = "last_prompt";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public void check(Activity activity) {
        prefs(activity).edit().putLong(KEY_PENDING_VERSION, versionCode(activity)).apply();
        openStorePage(activity);
    }

    public void checkUpdate(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        long pending = prefs.getLong(KEY_PENDING_VERSION, -1);
        long now = System.currentTimeMillis();
        if (pending < 0) {
            return;
        }
        if (pending != versionCode(activity)) {
            prefs.edit().remove(KEY_PENDING_VERSION).apply();
            return;
        }
        if (now - prefs.getLong(KEY_LAST_PROMPT, 0) < DAY_MS) {
            return;
        }
        prefs.edit().putLong(KEY_LAST_PROMPT, now).apply();
        openStorePage(activity);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private static long versionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static void openStorePage(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
