package com.lanlarex.qy.me.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A read-only profile row: key (android:text) and value. */
public class UserInfoKVView extends LinearLayout {

    private final TextView valueView;

    public UserInfoKVView(Context context) {
        this(context, null);
    }

    public UserInfoKVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence key = a.getText(0);
        a.recycle();

        TextView keyView = new TextView(context);
        keyView.setText(key);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        keyView.setTextColor(Color.parseColor("#999999"));
        LayoutParams keyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        keyParams.rightMargin = pad * 2;
        addView(keyView, keyParams);

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueView.setTextColor(Color.parseColor("#333333"));
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setValueStr(String value) {
        valueView.setText(value);
    }

    public void setBold(boolean bold) {
        valueView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
