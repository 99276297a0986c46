package app.util;

import android.app.Activity;

import dialog.VipTipDialog;

/** Small activity actions shared by the settings screens. */
public class ActivityHelper {

    /** Closes the screen unless it is already closing. */
    public static void finish(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Shows the "VIP only" dialog that leads to the VIP page. */
    public static void showVipDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        new VipTipDialog(activity).show();
    }
}
