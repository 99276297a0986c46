/*
 * Answers whether the app may post notifications and opens the system settings page where the user
 * can change that.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/** Whether the app may post notifications, and the way to its notification settings. */
public final class NotificationPermissionHelper {
    private NotificationPermissionHelper() {
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isNotificationEnabled(Context context) {
        return areNotificationsEnabled(context);
    }

    /** Opens the system page of this app's notification settings. */
    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // From API 26 there is a per-app notification page, found through the package extra.
        // Earlier versions get the app's details page, addressed by a "package:" URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        }
        // The caller's Activity starts it, so no new-task flag is needed.
        activity.startActivity(intent);
    }
}
