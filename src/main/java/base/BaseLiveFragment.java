package base;

import androidx.fragment.app.Fragment;

/**
 * Base of the main tabs. The first time a tab becomes visible it gets onInit() and lazyLoad();
 * every time it becomes visible onFragmentVisible(), and when it is hidden onInvisible() and
 * onFragmentInvisible(). MainActivity calls onTabResumed() when it resumes on this tab.
 * Subclasses set isPrepared (or viewCreated) once their views exist; isUserVisible and
 * visibleToUser say whether the tab is visible, and onVisible() reloads it via lazyLoad().
 */
public class BaseLiveFragment extends Fragment {
    private boolean initialized;
    private boolean visible;
    /** Set by subclasses once their views exist (each subclass uses one of the two names). */
    protected boolean isPrepared;
    protected boolean viewCreated;
    /** Whether the tab is visible to the user, under the names the subclasses read. */
    protected boolean isUserVisible;
    protected boolean visibleToUser;

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            becameVisible();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        becameInvisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            becameInvisible();
        } else if (isResumed()) {
            becameVisible();
        }
    }

    private void becameVisible() {
        if (visible) {
            return;
        }
        visible = true;
        isUserVisible = true;
        visibleToUser = true;
        if (!initialized) {
            initialized = true;
            onInit();
            lazyLoad();
        }
        onFragmentVisible();
        onUserVisible();
    }

    private void becameInvisible() {
        if (!visible) {
            return;
        }
        visible = false;
        isUserVisible = false;
        visibleToUser = false;
        onInvisible();
        onFragmentInvisible();
        onUserInvisible();
    }

    public boolean isFragmentVisible() {
        return visible;
    }

    /** MainActivity resumed with this tab selected. */
    public void onTabResumed() {
        onTabSelected();
    }

    /** The tab was (re)selected by the user. */
    public void onTabSelected() {
        refresh();
    }

    /** The user tapped the tab that was already selected. */
    public void onTabReselected() {
        refresh();
    }

    /** Reloads the tab's content. */
    public void refresh() {
    }

    /** First visibility; by default initialises the tab's data. */
    public void onInit() {
        initData();
    }

    public void initData() {
    }

    /** The tab's data came back empty. */
    public void onEmptyData() {
    }

    /** The tab became visible again; by default reloads it. */
    protected void onVisible() {
        lazyLoad();
    }

    public void onUserVisible() {
    }

    public void onUserInvisible() {
    }

    public void lazyLoad() {
    }

    public void onFragmentVisible() {
    }

    public void onFragmentInvisible() {
    }

    protected void onInvisible() {
    }
}
