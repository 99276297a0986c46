/*
 * A modal dialog that shows video-price tip text with an opt-out checkbox. Confirming with the box
 * ticked stores false under the avchat_price_tips preference key, then dismisses and runs the
 * optional confirm action. The close button only dismisses, without saving the checkbox or running
 * the action. Back presses and outside touches are disabled.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qy.vicq.R;

import session.UserSession;

/**
 * @detail 显示视频定价的提示信息弹窗
 */
public class PriceTipsDialog extends Dialog {

    /**
     * When null, confirm only dismisses; it may be set at any time before the button is tapped.
     */
    private Runnable confirmAction;
    private TextView confirmButton;

    public PriceTipsDialog(Context context, String content) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_price_tips);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            TextView textView = findViewById(R.id.dialog_content);
            CheckBox checkBox = findViewById(R.id.dialog_checkbox);
            // The checkbox always starts unchecked, so the opt-out is saved only when the user
            // ticks it during this showing.
            checkBox.setChecked(false);
            confirmButton = findViewById(R.id.dialog_btn);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        //用户不在显示
                        UserSession.getInstance().getPreferences().put("avchat_price_tips", Boolean.FALSE);
                    }
                    // The preference is written first, then the dialog is dismissed, and only
                    // after that does the confirm action run.
                    dismiss();
                    if (confirmAction != null) {
                        confirmAction.run();
                    }
                }
            });
            findViewById(R.id.dialog_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            textView.setText(content);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Returns this for chaining; confirmButton is null here if the constructor found no window.
     */
    public PriceTipsDialog setConfirmText(CharSequence confirmText) {
        confirmButton.setText(confirmText);
        return this;
    }

    /**
     * Returns void, so in a chain it must come last, e.g. new PriceTipsDialog(ctx,
     * text).setConfirmText(label).setConfirmAction(action).
     */
    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }
}
