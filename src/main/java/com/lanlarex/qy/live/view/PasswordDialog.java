/*
 * Builds the password dialog entirely in code: a title, a number-only masked input and an OK
 * button in a padded vertical layout. OK trims the input, then either flags an empty field or
 * passes the text to the listener set with setOnPasswordSubmitListener. The dialog stays open in
 * both cases.
 */
package com.lanlarex.qy.live.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.vicq.R;

/** Asks for a room password; OK with a non-empty password hands it to the listener. */
public class PasswordDialog extends Dialog {
    public interface OnPasswordSubmitListener {
        void onSucess(String password);
    }

    private final TextView titleView;
    private final EditText input;
    private OnPasswordSubmitListener listener;

    public PasswordDialog(Context context) {
        super(context);
        // 16 dp converted to pixels for the current screen density.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        titleView.setText(R.string.live_password_title);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint(R.string.live_password_hint);
        Button ok = new Button(context);
        ok.setText(R.string.live_password_ok);
        ok.setOnClickListener(v -> {
            String pwd = input.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                // The error text reuses the hint string.
                input.setError(context.getString(R.string.live_password_hint));
                return;
            }
            // With no listener the password is dropped; closing the dialog is left to the
            // listener.
            if (listener != null) listener.onSucess(pwd);
        });
        root.addView(titleView);
        root.addView(input);
        root.addView(ok);
        setContentView(root);
    }

    /**
     * A String argument picks this overload over Dialog's setTitle(CharSequence), so it changes
     * the title text view, not the window title.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setHintText(String hint) {
        input.setHint(hint);
    }

    public void setOnPasswordSubmitListener(OnPasswordSubmitListener listener) {
        this.listener = listener;
    }
}
