/*
 * Keeps a row of title views in step with a ViewPager. setViewPager builds one centred TextView
 * per title inside a horizontal LinearLayout that this scroll view wraps. A tap on a title goes
 * through pager.setCurrentItem. The pager's page-change listener then calls select, which
 * recolours the titles, scrolls the chosen one toward the middle and asks for a redraw. onDraw
 * paints the underline under the child at current. Titles exist only after setViewPager. Calling
 * it again rebuilds the row and moves the page listener to the new pager.
 */
package com.lanlarex.qy.utils.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.qy.vicq.R;

/**
 * A row of tab titles bound to a ViewPager: tapping a title selects its page, swiping the pager
 * moves the selection; the selected title is dark with a line under it.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * onTabSelect comes from the pager's page change, so it fires for swipes and for taps that
     * change the page. onTabReselect fires only for a tap on the page already shown.
     */
    public interface SelectItemListener {
        void onTabSelect(int position);

        void onTabReselect(int position);
    }

    private final LinearLayout tabs;
    private final Paint indicator = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private SelectItemListener listener;
    private int current;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to the full width when the titles together are narrower than the
        // view.
        setFillViewport(true);
        // Scroll views skip onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(ContextCompat.getColor(context, R.color.indicator_line_color));
    }

    public void setViewPager(ViewPager pager, String[] titles) {
        // Takes the listener off the earlier pager so that pager no longer moves this row.
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = pager;
        tabs.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, 0, pad, 0);
            title.setOnClickListener(v -> {
                // Reads the page from the pager at tap time, not from current. A different page is
                // left to onPageSelected, which runs select and onTabSelect.
                if (viewPager.getCurrentItem() == position) {
                    if (listener != null) {
                        listener.onTabReselect(position);
                    }
                } else {
                    viewPager.setCurrentItem(position);
                }
            });
            tabs.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
                if (listener != null) {
                    listener.onTabSelect(position);
                }
            }
        };
        pager.addOnPageChangeListener(pageListener);
        // Highlights the pager's present page at once, because onPageSelected only reports later
        // changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == position ? R.color.indicator_select_color : R.color.indicator_normal_color));
        }
        // getChildAt gives null for a position outside the row, so such a position only recolours
        // and redraws.
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Centres the tab in the view. A 200 px view and a 60 px tab at left 300 scroll to 300
            // - (200 - 60) / 2 = 230. Math.max stops tabs near the start from asking for a
            // negative scroll.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
        invalidate();
    }

    public TextView getTitleView(int position) {
        return (TextView) tabs.getChildAt(position);
    }

    public int getCurrentTab() {
        return current;
    }

    public void setOnTabSelectListener(SelectItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(current);
        if (tab != null) {
            float h = 3 * getResources().getDisplayMetrics().density;
            // The line covers the middle half of the tab, with a quarter of the width cut from
            // each side: a 120 px tab gets a 60 px line. It is 3 dp tall and lies on the bottom
            // edge.
            float inset = tab.getWidth() / 4f;
            canvas.drawRect(tab.getLeft() + inset, getHeight() - h, tab.getRight() - inset, getHeight(), indicator);
        }
    }
}
