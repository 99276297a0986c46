/*
 * Reserves space under each row as tall as the divider and draws the divider in that gap. The
 * divider spans the list's width minus its padding and the two insets. Offsets and drawing both
 * use height(), so the gap and the line always match.
 */
package areacode;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A one-pixel divider drawn under every row, inset by the given left and right margins. */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int insetLeft;
    private final int insetRight;

    public ListDividerDecoration(Drawable divider, int insetLeft, int insetRight) {
        this.divider = divider;
        this.insetLeft = insetLeft;
        this.insetRight = insetRight;
    }

    private int height() {
        // A drawable with no intrinsic height, such as a ColorDrawable reporting -1, is given 1 px
        // so it is still visible.
        return Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom is offset, so each row's gap lies directly below it.
        outRect.set(0, 0, 0, height());
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft() + insetLeft;
        // For example, a 1080 px wide list with 0 padding and insets of 48 and 0 draws from x 48
        // to 1080.
        int right = parent.getWidth() - parent.getPaddingRight() - insetRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider starts at the child's layout bottom, at the top of the gap reserved by
            // getItemOffsets.
            int top = child.getBottom();
            divider.setBounds(left, top, right, top + height());
            divider.draw(c);
        }
    }
}
