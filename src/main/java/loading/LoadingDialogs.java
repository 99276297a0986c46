/*
 * Brackets a request with a loading box: show builds and returns it, and dismiss closes it later.
 * The box is returned even when the activity is finishing and nothing was shown, so dismiss
 * accepts null or a box that is not showing.
 */
package loading;

import android.app.Activity;

import com.lanlarex.qy.base.view.dialog.LoadingDialog;

/** Shows and hides the loading dialog around a request, ignoring finished activities. */
public final class LoadingDialogs {
    private LoadingDialogs() {
    }

    public static LoadingDialog show(Activity activity, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setCancelable(cancelable);
        if (!activity.isFinishing()) {
            dialog.show(message);
        }
        return dialog;
    }

    public static void dismiss(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
