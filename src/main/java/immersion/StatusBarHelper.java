/*
 * Fluent wrapper over ImmersionBar. with wraps the bar of one activity, each setter forwards and
 * returns this, and the settings take effect only when init is called last.
 */
package immersion;

import android.app.Activity;

import com.gyf.immersionbar.ImmersionBar;

/** The status-bar set-up of a screen, on ImmersionBar. */
public final class StatusBarHelper {
    private final ImmersionBar bar;

    private StatusBarHelper(ImmersionBar bar) {
        this.bar = bar;
    }

    public static StatusBarHelper with(Activity activity) {
        return new StatusBarHelper(ImmersionBar.with(activity));
    }

    public StatusBarHelper keyboardEnable(boolean enable) {
        bar.keyboardEnable(enable);
        return this;
    }

    public StatusBarHelper statusBarDarkFont(boolean dark, float alpha) {
        bar.statusBarDarkFont(dark, alpha);
        return this;
    }

    public void init() {
        bar.init();
    }
}
