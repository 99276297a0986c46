/*
 * Builds WaitingDialog loading boxes that carry a message. createLoading and createLoadingDialog
 * make the same call and return the box as a LoadingDialog. create never shows the box, so the
 * caller must call show.
 */
package loading;

import android.content.Context;

import com.lanlarex.qy.base.view.dialog.LoadingDialog;

/** Builds loading boxes with a message; cancelable = back / outside tap may close them. */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static WaitingDialog create(Context context, String message, boolean cancelable) {
        WaitingDialog d = new WaitingDialog(context);
        d.setMessage(message);
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(cancelable);
        return d;
    }

    public static LoadingDialog createLoading(Context context, String message, boolean cancelable) {
        return create(context, message, cancelable);
    }

    public static LoadingDialog createLoadingDialog(Context context, String message, boolean cancelable) {
        return create(context, message, cancelable);
    }
}
