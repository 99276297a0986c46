package scroll;

/** Hears whether a collapsing app bar is fully expanded (atTop) or fully collapsed (atBottom). */
public interface ScrollBoundaryListener {
    void onScrollBoundary(boolean atTop, boolean atBottom);
}
