/*
 * Shows a non-cancellable, wrap-content success dialog whose only action is an OK button that
 * dismisses it. When the text is null, the constructor shows a failure toast and skips building
 * the window.
 */
package com.lanlarex.qy.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.CommonUtils;

import com.qy.vicq.R;

public class PaySuccessDialog extends Dialog {
    private String text;


    public PaySuccessDialog(Context context, String text) {
        super(context, R.style.msDialogTheme);

        this.text = text;

        if (text == null) {
            CommonUtils.showToast(R.string.failed_to_get_content);
            dismiss();
            return;
        }

        setupWindow();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_pay_successful_detail);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // -2 is WRAP_CONTENT for both width and height.
            layoutParams.width = -2;
            layoutParams.height = -2;
            window.setAttributes(layoutParams);

            initViews();

            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    private void initViews() {
        TextView monkeyTV = (TextView) findViewById(R.id.tv_monkey);
        TextView finish = (TextView) findViewById(R.id.dialog_pay_pkg_detail_ok);

        // The label gets the text followed by the coin-unit string and is then set INVISIBLE, so
        // it keeps its space in the layout without being drawn.
        monkeyTV.setText(text + getContext().getString(R.string.app_coin));
        monkeyTV.setVisibility(View.INVISIBLE);

        finish.setOnClickListener(view -> dismiss());
    }

}
