package floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Whether the app may draw over other apps (the floating call window). */
public class FloatWindowPermissionChecker {
    private static final FloatWindowPermissionChecker INSTANCE = new FloatWindowPermissionChecker();

    public static FloatWindowPermissionChecker getInstance() {
        return INSTANCE;
    }

    public boolean checkPermission(Context context) {
        if (context == null) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
