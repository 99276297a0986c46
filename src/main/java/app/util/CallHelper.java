package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Sends the user to the system page that allows this app to show over other apps (needed for
 * incoming calls in the background); the activity gets the answer under the request code.
 */
public class CallHelper {
    private final Activity activity;

    public CallHelper(Activity activity) {
        this.activity = activity;
    }

    public void start(int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public void execute(int requestCode) {
        start(requestCode);
    }
}
