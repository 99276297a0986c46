/*
 * Closes the dialog and passes the entered password, with the callback's room, to the fragment's
 * joinRoomWithPassword for the server check.
 */
package app.find;

import com.lanlarex.qy.live.view.PasswordDialog;

class PasswordSubmitListener implements PasswordDialog.OnPasswordSubmitListener{
    final PasswordDialog dialog;
    final IsPwdRoomCallback callback;
    PasswordSubmitListener(IsPwdRoomCallback callback, PasswordDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }
    @Override
    public void onSucess(String password) {
        dialog.dismiss();
        callback.fragment.joinRoomWithPassword(callback.room, password);
    }
}
