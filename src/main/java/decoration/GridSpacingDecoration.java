package decoration;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps in a grid of spanCount columns: edge (dp) at the left and right of the grid, spacing
 * (dp) between columns and below every row, and topOffset (dp) above the first row. Every column
 * keeps the same width.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int topOffset;
    private final int edge;
    private final int spacing;

    public GridSpacingDecoration(int spanCount, int topOffsetDp, int edgeDp, int spacingDp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        this.spanCount = Math.max(1, spanCount);
        this.topOffset = Math.round(topOffsetDp * density);
        this.edge = Math.round(edgeDp * density);
        this.spacing = Math.round(spacingDp * density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Total horizontal space per item, shared so that every column is as wide as the others.
        float perItem = (2f * edge + (spanCount - 1) * spacing) / spanCount;
        int left = Math.round(edge + column * (spacing - perItem));
        int right = Math.round(perItem - left);
        outRect.left = left;
        outRect.right = right;
        outRect.top = position < spanCount ? topOffset : 0;
        outRect.bottom = spacing;
    }
}
