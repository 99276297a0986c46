package app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Whether the app may show windows over other apps (calls that ring in the background). */
public final class OverlayPermissionHelper {
    public static final OverlayPermissionHelper INSTANCE = new OverlayPermissionHelper();

    private OverlayPermissionHelper() {
    }

    public boolean canShowInBackground(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public boolean hasBackgroundPopupPermission(Context context) {
        return canShowInBackground(context);
    }
}
