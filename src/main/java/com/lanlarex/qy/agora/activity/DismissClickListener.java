/*
 * Closes the given confirm dialog when its button is clicked. RechargeResultHandler uses it as the
 * only button of the notice it shows for result -10013.
 */
package com.lanlarex.qy.agora.activity;

import android.view.View;

import com.lanlarex.qy.base.view.dialog.ConfirmDialog;

final class DismissClickListener implements View.OnClickListener {
    final RechargeResultHandler handler;
    final ConfirmDialog dialog;

    DismissClickListener(RechargeResultHandler handler, ConfirmDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
