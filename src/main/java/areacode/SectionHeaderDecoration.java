/*
 * Reserves headerHeight above each item that starts a section, then draws a coloured band there
 * with the section text centred vertically. Both steps find the item through the adapter position,
 * so they agree on which rows have headers.
 */
package areacode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a section header (the item's section text on a band) above every item that starts a
 * section of an AreaCodeAdapter list.
 */
public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {
    private final int headerHeight;
    private final Paint bandPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SectionHeaderDecoration(int headerHeight, int bandColor, int textSize, int textColor) {
        this.headerHeight = headerHeight;
        bandPaint.setColor(bandColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * A view with no adapter position yet, such as one being removed, gives null. So does a list
     * whose adapter is not an AreaCodeAdapter. Either way, no header is drawn.
     */
    private AreaCodeItem itemOf(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !(parent.getAdapter() instanceof AreaCodeAdapter)) {
            return null;
        }
        return ((AreaCodeAdapter) parent.getAdapter()).getItem(position);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        AreaCodeItem item = itemOf(parent, view);
        // Only a section start gets a top offset, which makes the space the band is drawn in.
        outRect.set(0, item != null && item.isSectionStart() ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            AreaCodeItem item = itemOf(parent, child);
            if (item == null || !item.isSectionStart()) {
                continue;
            }
            // The band fills the offset just above the child, from its top minus headerHeight up
            // to its top.
            int bottom = child.getTop();
            int top = bottom - headerHeight;
            c.drawRect(left, top, right, bottom, bandPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // This centres the text vertically: fm.top is negative and fm.bottom positive. With a
            // height of 60, top -40 and bottom 10, the baseline is 45, so the glyphs span 5 to 55.
            float baseline = top + (headerHeight - fm.bottom - fm.top) / 2f;
            // The text is indented from the left by half the header height.
            c.drawText(item.getSection(), left + headerHeight / 2f, baseline, textPaint);
        }
    }
}
