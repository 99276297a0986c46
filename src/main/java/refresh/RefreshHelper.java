package refresh;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/** Common handling of the pull-to-refresh lists (SmartRefresh v2). */
public final class RefreshHelper {
    private RefreshHelper() {
    }

    /** Shows the refresh header and starts a refresh (the layout's OnRefreshListener loads). */
    public static void autoRefresh(RefreshLayout layout) {
        if (layout != null) {
            layout.autoRefresh();
        }
    }

    /** Starts a refresh at once, without the initial delay of autoRefresh. */
    public static void refreshNow(RefreshLayout layout) {
        if (layout != null) {
            layout.autoRefresh(0);
        }
    }

    /** Usual settings: pull to refresh, load more at the end, no bounce past the ends. */
    public static void bind(RefreshLayout layout) {
        if (layout != null) {
            layout.setEnableRefresh(true);
            layout.setEnableLoadMore(true);
            layout.setEnableAutoLoadMore(true);
            layout.setEnableOverScrollBounce(false);
        }
    }
}
