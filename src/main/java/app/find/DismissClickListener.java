/*
 * A click handler that only dismisses the dialog it was built with; CallResultListener puts it on
 * the button of its -10013 dialog.
 */
package app.find;

import android.view.View;

import com.lanlarex.qy.base.view.dialog.ConfirmDialog;

class DismissClickListener implements View.OnClickListener {
    final CallResultListener resultListener;
    final ConfirmDialog dialog;

    DismissClickListener(CallResultListener resultListener, ConfirmDialog dialog) {
        this.resultListener = resultListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
