package base;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the list pages, loading lazily. A page counts as shown while it is resumed, not hidden
 * and (inside a ViewPager) the selected page; on becoming shown it gets onShow(), which runs
 * onVisible() and so loadDataIfNeeded() / loadDataIfReady(), and on ceasing to be shown onHide().
 * Subclasses set isViewCreated (or viewCreated) once their views exist, and load only when the
 * view exists and the page is shown (isShowing, isVisibleToUser and userVisible all hold that).
 */
public class BaseFragment extends Fragment {
    /** Set by subclasses once their views exist (each subclass uses one of the two names). */
    protected boolean isViewCreated;
    protected boolean viewCreated;
    /** Whether the page is shown to the user, under the names the subclasses read. */
    protected boolean isShowing;
    protected boolean isVisibleToUser;
    protected boolean userVisible;
    private boolean resumed;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateShown();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateShown();
    }

    private void updateShown() {
        boolean shown = resumed && !isHidden() && getUserVisibleHint();
        if (shown == isShowing) {
            return;
        }
        isShowing = shown;
        isVisibleToUser = shown;
        userVisible = shown;
        if (shown) {
            onShow();
        } else {
            onHide();
        }
    }

    /** The page became shown to the user. */
    public void onShow() {
        onVisible();
    }

    /** The page stopped being shown to the user. */
    public void onHide() {
        onHidden();
    }

    /** Hook for subclasses: the page was hidden. */
    public void onHidden() {
    }

    /** The page became visible; by default loads its data if that is still needed. */
    public void onVisible() {
        loadDataIfNeeded();
    }

    /** Loads the page's data the first time it is needed. */
    public void loadDataIfNeeded() {
        loadDataIfReady();
    }

    public void loadDataIfReady() {
        initData();
    }

    public void initData() {
    }

    /** Reloads the page's content (subclasses with a list override it). */
    public void onRefresh() {
    }

    /** Scrolls the page's list back to the top. */
    public void scrollToTop() {
    }

    /** The page's pull-to-refresh view, or null. */
    public View getRefreshLayout() {
        return null;
    }

    /** The view shown when the page has no data, or null. */
    public View getEmptyView() {
        return null;
    }
}
