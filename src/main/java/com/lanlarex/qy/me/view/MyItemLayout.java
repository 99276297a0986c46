/*
 * Builds a settings row in code: a weighted title that fills the space, then a grey value text and
 * an image pushed to the right end. Layout attributes are read once in the constructor, and the
 * setters change the three child views afterwards.
 */
package com.lanlarex.qy.me.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.vicq.R;

/**
 * A settings row: title on the left (android:text), an optional value text and a right image
 * (android:src, default an arrow) on the right.
 */
public class MyItemLayout extends LinearLayout {

    private final TextView titleView;
    private final TextView rightTextView;
    private final ImageView rightImage;

    public MyItemLayout(Context context) {
        this(context, null);
    }

    public MyItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(16);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(dp(52));
        // Clickable so the row takes touches as a whole.
        setClickable(true);

        // obtainStyledAttributes needs the attribute ids in ascending order: src < text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        // Indexes follow the order of the attribute array: 0 is src, 1 is text; a missing
        // attribute gives null.
        Drawable src = a.getDrawable(0);
        CharSequence title = a.getText(1);
        a.recycle();

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setText(title);
        // Width 0 with weight 1 gives the title all leftover space, pushing the value text and
        // image to the end.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        rightTextView.setTextColor(Color.parseColor("#999999"));
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.rightMargin = dp(6);
        addView(rightTextView, textParams);

        rightImage = new ImageView(context);
        rightImage.setImageDrawable(src != null ? src : context.getResources().getDrawable(R.drawable.lile_viewpage_icon));
        addView(rightImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // Truncates: 6 dp at density 2.625 is 15.75, giving 15 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setTextTitle(String title) {
        titleView.setText(title);
    }

    public void setTextRightContent(String content) {
        rightTextView.setText(content);
    }

    public void setRightImg(Drawable drawable) {
        rightImage.setImageDrawable(drawable);
    }

    /**
     * Only the image takes this listener; taps elsewhere in the row do not reach it.
     */
    public void setRightImgClick(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    /**
     * Shows text on the right. state VISIBLE / INVISIBLE / GONE applies to the arrow; 2 marks an
     * unbound entry: red text with the arrow shown.
     */
    public void setRightTips(int state, String text) {
        rightTextView.setText(text);
        if (state == 2) {
            rightTextView.setTextColor(getResources().getColor(R.color.color_fd4343));
            rightImage.setVisibility(VISIBLE);
        } else {
            // Resets the grey colour so a row that was once red turns normal again.
            rightTextView.setTextColor(Color.parseColor("#999999"));
            // state goes straight to setVisibility, so it must be VISIBLE, INVISIBLE or GONE; 2 is
            // none of those, which leaves it free for the red case.
            rightImage.setVisibility(state);
        }
    }
}
