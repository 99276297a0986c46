package ui;

import android.app.Activity;

import com.gyf.immersionbar.ImmersionBar;

/** Status bar set-up of the plain white settings screens: dark icons on a light bar. */
public class ScreenSetup {

    public static void apply(Activity activity) {
        ImmersionBar.with(activity).statusBarDarkFont(true, 0.2f).init();
    }
}
