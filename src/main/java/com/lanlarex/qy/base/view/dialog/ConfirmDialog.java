/*
 * Builds its whole layout in code at construction: a white rounded vertical box holding an
 * optional title, the message and a row of two equal-width buttons, shown in a window 4/5 of the
 * screen wide. Both buttons start hidden. Each button setter goes through bind, which shows the
 * button, sets its text and installs its click handler, so only buttons that were set appear. The
 * aliases map onto the same two views, so when two aliases are called for one side, the later call
 * wins.
 */
package com.lanlarex.qy.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message box with a title, a message and up to two buttons: the left one (cancel / negative /
 * left) and the right one (confirm / positive / right); setButton / setSingleButton give one
 * button. A button with a listener runs it (the listener decides about dismissing); a button
 * without one just closes the box.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button leftButton;
    private final Button rightButton;

    public ConfirmDialog(Context context) {
        super(context);
        // 18 dp of padding; the bottom gets only half, since the button row sits there.
        int pad = dp(context, 18);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 12));
        box.setBackground(bg);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF222222);
        titleView.setGravity(Gravity.CENTER);
        // Stays hidden until setTitle receives non-empty text.
        titleView.setVisibility(View.GONE);
        box.addView(titleView);
        messageView = new TextView(context);
        messageView.setTextSize(15);
        messageView.setTextColor(0xFF333333);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, pad);
        box.addView(messageView);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        leftButton = new Button(context);
        rightButton = new Button(context);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        // Width 0 with weight 1 on both buttons splits the row evenly; if only one button is
        // visible it takes the full width, because GONE views get no share.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        row.addView(leftButton, lp);
        row.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        box.addView(row);
        setContentView(box);
        // getWindow can return null, and the window styling is skipped in that case.
        if (getWindow() != null) {
            // A transparent window background lets the box's rounded corners show instead of the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window is 80% of the screen width: on a 1080 px wide display, 1080*4/5 = 864 px.
            getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static int dp(Context c, int v) {
        // Rounds to the nearest pixel: 18 dp at density 2.75 gives 49.5, plus 0.5 makes 50.
        return (int) (v * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Each call replaces any earlier click handler on this button.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            } else {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the title row again.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setContent(String content) {
        setMessage(content);
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }

    public void setLeftButton(String text, View.OnClickListener listener) { bind(leftButton, text, listener); }
    public void setCancelButton(String text, View.OnClickListener listener) { bind(leftButton, text, listener); }
    public void setNegativeButton(String text, View.OnClickListener listener) { bind(leftButton, text, listener); }
    public void setNegativeButton(String text) { bind(leftButton, text, null); }

    public void setRightButton(String text, View.OnClickListener listener) { bind(rightButton, text, listener); }
    public void setConfirmButton(String text, View.OnClickListener listener) { bind(rightButton, text, listener); }
    public void setPositiveButton(String text, View.OnClickListener listener) { bind(rightButton, text, listener); }
    public void setPositiveButton(String text) { bind(rightButton, text, null); }

    /** One button only. */
    public void setButton(String text, View.OnClickListener listener) {
        // Hides the left button even if it was set earlier, so the right button becomes the only
        // one and fills the row.
        leftButton.setVisibility(View.GONE);
        bind(rightButton, text, listener);
    }

    public void setSingleButton(int textRes, View.OnClickListener listener) {
        setButton(getContext().getString(textRes), listener);
    }

    /** Listener of the left button, keeping its text (or "Cancel"). */
    public void setCancelListener(View.OnClickListener listener) {
        // Keeps any text set earlier; only an empty button text falls back to the cancel string
        // resource.
        bind(leftButton, leftButton.getText().length() > 0 ? leftButton.getText().toString()
                : getContext().getString(com.qy.vicq.R.string.cancel), listener);
    }

    /** Listener of the right button, keeping its text (or "OK"). */
    public void setConfirmListener(View.OnClickListener listener) {
        // Keeps any text set earlier; only an empty button text falls back to the ok3 string
        // resource.
        bind(rightButton, rightButton.getText().length() > 0 ? rightButton.getText().toString()
                : getContext().getString(com.qy.vicq.R.string.ok3), listener);
    }
}
