/*
 * Shows a wrap-content popup with a close button and a confirm button that sends the user to a
 * follow-up screen chosen by the session's user type. Both buttons dismiss the popup, and confirm
 * starts the activity first.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.qy.vicq.R;
import com.lanlarex.qy.me.activity.EditUserActivity;
import com.lanlarex.qy.me.activity.TaskScheduleActivity;

import session.UserSession;

public class PerfectUserInfoDialog extends Dialog {
    public PerfectUserInfoDialog(@NonNull Context context) {
        super(context, R.style.msDialogTheme);

        Window window = getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_perfect_user_info);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        findViewById(R.id.dialog_perfect_user_info_btn_close).setOnClickListener(view -> {
            dismiss();
        });

        findViewById(R.id.dialog_perfect_user_info_btn_ok).setOnClickListener(view -> {
            // User type 2 goes to the task schedule screen; every other type, for example 1, goes
            // to the profile edit screen.
            if (UserSession.getInstance().getUserType() == 2) {
                // The intent is built from the dialog's own context but launched through the
                // context passed to the constructor.
                context.startActivity(new Intent(getContext(), TaskScheduleActivity.class));
            } else {
                context.startActivity(new Intent(getContext(), EditUserActivity.class));
            }
            dismiss();
        });
    }

}
