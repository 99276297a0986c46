/*
 * Handles the server reply to the password change request sent by UpdatePasswordActivity: it first
 * closes that activity's progress dialog, then on result 1 shows the server message in a confirm
 * dialog whose button logs the user out, and on any other result shows the message as a toast.
 */
package com.lanlarex.qy.login.activity;

import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;

class PasswordUpdateCallback extends FlexibleJsonResponseHandler {
    final UpdatePasswordActivity activity;

    PasswordUpdateCallback(UpdatePasswordActivity context, Class responseClazz) {
        super(responseClazz);
        activity = context;
    }

    @Override
    public void onFailure(Throwable e) {
        this.activity.dismissProgressDialog();
        CommonUtils.showToastRes(R.string.fail_to_net);
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        this.activity.dismissProgressDialog();
        // Result 1 is treated as success; any other value is shown to the user as the server's
        // message.
        if (response.getResult() == 1) {
            ConfirmDialog dialog = new ConfirmDialog(this.activity);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage(response.getMsg());
            dialog.setPositiveButton(CommonUtils.getString(R.string.ok3), view -> {
                dialog.dismiss();
                // onClickQuit logs out, clears tracked activities and opens the login screen
                // before finish runs.
                this.activity.onClickQuit();
                this.activity.finish();
            });

            dialog.show();
        } else {
            CommonUtils.showToast(response.getMsg());
        }
    }
}
