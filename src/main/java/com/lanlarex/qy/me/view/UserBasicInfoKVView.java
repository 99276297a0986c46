package com.lanlarex.qy.me.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.vicq.R;

/** An edit-profile row: key (android:text), the current value and an arrow. */
public class UserBasicInfoKVView extends LinearLayout {

    private final TextView valueView;

    public UserBasicInfoKVView(Context context) {
        this(context, null);
    }

    public UserBasicInfoKVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence key = a.getText(0);
        a.recycle();

        TextView keyView = new TextView(context);
        keyView.setText(key);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        keyView.setTextColor(Color.parseColor("#333333"));
        addView(keyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueView.setTextColor(Color.parseColor("#999999"));
        valueView.setGravity(Gravity.END);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        ImageView arrow = new ImageView(context);
        arrow.setImageResource(R.drawable.lile_viewpage_icon);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setValueText(String value) {
        valueView.setText(value);
    }
}
