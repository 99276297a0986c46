package com.lanlarex.qy.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qy.vicq.R;

/**
 * A small "please wait" box: a spinner, a message and, while uploading, a percentage.
 * With enableCloseWhenPay() a back press or outside tap cancels it and the CancelCallback hears.
 */
public class LoadingDialog extends Dialog {
    public interface CancelCallback {
        void onCancel();
    }

    private final TextView messageView;
    private final TextView hintView;
    private CancelCallback cancelCallback;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = dp(context, 20);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(context, 10));
        box.setBackground(bg);
        box.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(R.string.loading1);
        messageView.setPadding(0, dp(context, 8), 0, 0);
        box.addView(messageView);
        hintView = new TextView(context);
        hintView.setTextColor(0xFFDDDDDD);
        hintView.setText(R.string.cancel);
        hintView.setVisibility(View.GONE);
        box.addView(hintView);
        setContentView(box);
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setOnCancelListener(d -> {
            if (cancelCallback != null) {
                cancelCallback.onCancel();
            }
        });
    }

    private static int dp(Context c, int v) {
        return (int) (v * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setMessage(String message) {
        messageView.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.loading1) : message);
    }

    /** Shows with this message. */
    public void show(String message) {
        setMessage(message);
        show();
    }

    public void showMessage(String message) {
        show(message);
    }

    /** Upload progress in percent, shown after the message. */
    public void setProgress(int percent) {
        messageView.setText(getContext().getString(R.string.uploading) + " " + percent + "%");
    }

    public void setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
    }

    /** Lets the user close the box while a payment runs (back / outside tap cancel it). */
    public void enableCloseWhenPay() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /** Shows the hint that the box may be cancelled. */
    public void showCancelHint() {
        hintView.setVisibility(View.VISIBLE);
    }
}
