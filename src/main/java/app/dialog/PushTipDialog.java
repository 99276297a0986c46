/*
 * Shows a wrap-content popup whose message is the constructor's content rendered as HTML. It has
 * one image button that dismisses the popup by default. Callers may replace that button's click
 * handler and its label after construction.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qy.vicq.R;

public class PushTipDialog extends Dialog {
    private TextView buttonText;
    private View imageButton;
    private final Context context;
    private final String content;

    public PushTipDialog(@NonNull Context context, String content) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.content = content;

        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_504_push_layout);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        TextView tipContent = findViewById(R.id.dialog_tip_content);
        buttonText = findViewById(R.id.dialog_button_text);
        imageButton = findViewById(R.id.dialog_image_button);
        imageButton.setOnClickListener(v -> dismiss());
        // Null or empty content shows an empty message instead of being passed to Html.fromHtml.
        tipContent.setText(TextUtils.isEmpty(content) ? "" :  Html.fromHtml(content));
    }

    /**
     * Replaces the default dismiss handler, so the given listener must dismiss the popup itself if
     * it should close.
     */
    public void setButtonListener(View.OnClickListener onClickListener) {
        if (imageButton != null) {
            imageButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Takes a string resource id, not literal text, and does nothing if the layout has no label
     * view.
     */
    public void setButtonText(int text) {
        if (buttonText != null) {
            buttonText.setText(text);
        }
    }
}
