/*
 * Once the user submits a password in the dialog, closes that dialog and has the list fragment
 * held by the originating room check verify the password for that room.
 */
package com.lanlarex.qy.live.fragment;

import com.lanlarex.qy.live.view.PasswordDialog;

class PwdInputCallback implements PasswordDialog.OnPasswordSubmitListener {
    final PwdRoomCallback callback;
    final PasswordDialog dialog;

    PwdInputCallback(PwdRoomCallback cb, PasswordDialog dlg) {
        callback = cb;
        dialog = dlg;
    }

    @Override
    public void onSucess(String _pwd) {
        dialog.dismiss();
        callback.fragment.checkPassword(callback.roomInfo, _pwd);
    }
};
