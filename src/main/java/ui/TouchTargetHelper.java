/*
 * Walks a view hierarchy under a touch point to decide whether the touched content can still
 * scroll. Both ...At methods descend into the topmost visible child under the point, stopping at a
 * child tagged "fixed". They translate the point into that child's coordinates and restore it
 * afterwards; isPointInChild does the hit test and the translation.
 */
package ui;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

public abstract class TouchTargetHelper {
    public static boolean canScrollUpAt(View target, PointF eventPoint, boolean parentMightScroll) {
        // A visible target that can still scroll down ends the search with false before any child
        // is checked.
        if (canScrollDown(target) && target.getVisibility() == View.VISIBLE) {
            return false;
        }
        // Views accepted by isScrollingView are not descended into; their own scroll state decides
        // through the final return.
        if (target instanceof ViewGroup && eventPoint != null && !SelectItemListener.isScrollingView(target)) {
            ViewGroup group = (ViewGroup) target;
            int childCount = group.getChildCount();
            PointF offset = new PointF();
            // Searched from the last child to the first, so the topmost visible child containing the point is followed.
            for (int i = childCount - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (isPointInChild(group, child, eventPoint.x, eventPoint.y, offset)) {
                    if ("fixed".equals(child.getTag())) {
                        return false;
                    }
                    // eventPoint is shared by every level of the recursion, so the offset must be
                    // undone after the call to give the caller back its own coordinates.
                    eventPoint.offset(offset.x, offset.y);
                    boolean result = canScrollUpAt(child, eventPoint, parentMightScroll);
                    eventPoint.offset(-offset.x, -offset.y);
                    return result;
                }
            }
        }
        // With no matching child, a true parentMightScroll always yields true; otherwise the
        // target's own upward scrollability decides.
        return parentMightScroll || canScrollUp(target);

    }

    public static boolean canScrollDownAt(View root, PointF eventPoint) {
        if (canScrollUp(root) && root.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (root instanceof ViewGroup && eventPoint != null) {
            ViewGroup viewGroup = (ViewGroup) root;
            int childCount = viewGroup.getChildCount();
            PointF offset = new PointF();
            while (childCount > 0) {
                View child = viewGroup.getChildAt(childCount - 1);
                if (isPointInChild(viewGroup, child, eventPoint.x, eventPoint.y, offset)) {
                    if ("fixed".equals(child.getTag())) {
                        return false;
                    }
                    eventPoint.offset(offset.x, offset.y);
                    boolean z = canScrollDownAt(child, eventPoint);
                    eventPoint.offset(-offset.x, -offset.y);
                    return z;
                }
                childCount--;
            }
        }
        // Reached when no visible child contains the point, or when eventPoint is null; the
        // default is true.
        return true;
    }

    public static boolean canScrollDown(View target) {
        return target.canScrollVertically(1);
    }

    public static boolean canScrollUp(View target) {
        return target.canScrollVertically(-1);
    }

    public static boolean isPointInChild(View root, View child, float x, float y, PointF offset) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }
        final float[] p = {x, y};
        // Example: no scroll, child at left 100 and top 50 sized 200 by 100, point (150, 80) maps
        // to (50, 30), which is inside, and offset becomes (-100, -50).
        p[0] = p[0] + (root.getScrollX() - child.getLeft());
        p[1] = p[1] + (root.getScrollY() - child.getTop());
        final boolean isPointInChild = p[0] >= 0.0f && p[1] >= 0.0f && p[0] < child.getWidth() && p[1] < child.getHeight();
        if (isPointInChild && offset != null) {
            offset.set(p[0] - x, p[1] - y);
        }
        return isPointInChild;
    }
}
