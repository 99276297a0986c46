/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served from a Maven
 * repository here): only the members this app calls, written from its callers.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/** Supplies CommonNavigator with its tab count, tab titles and indicator. */
public abstract class CommonNavigatorAdapter {
    private Runnable observer;

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    public void setObserver(Runnable observer) {
        this.observer = observer;
    }

    /** Rebuilds the navigator's tabs. */
    public void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }
}
