/*
 * Sets an activity's pending transition with overridePendingTransition, which applies to the
 * startActivity or finish call just made, so these methods belong right after such a call. Every
 * public method is an alias of one of two private helpers: eight play the enter pair and five play
 * the exit pair. A null activity is ignored.
 */
package app.route;

import android.app.Activity;

import com.qy.vicq.R;

/**
 * Screen transitions: forward/enter = the new screen slides up from the bottom; back/exit/finish
 * = the old screen fades out.
 */
public final class ActivityAnimator {
    private ActivityAnimator() {
    }

    private static void enter(Activity a) {
        if (a != null) {
            a.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.page_alpha_out);
        }
    }

    private static void exit(Activity a) {
        if (a != null) {
            // 0 means no animation for the screen that comes back into view, so only the leaving
            // screen fades.
            a.overridePendingTransition(0, R.anim.alpha_out);
        }
    }

    public static void animate(Activity a) { enter(a); }
    public static void animateEnter(Activity a) { enter(a); }
    public static void animateForward(Activity a) { enter(a); }
    public static void applyDialogEnterTransition(Activity a) { enter(a); }
    public static void applyEnterTransition(Activity a) { enter(a); }
    public static void applyOpenTransition(Activity a) { enter(a); }
    public static void applyTransition(Activity a) { enter(a); }
    public static void startEnterAnimation(Activity a) { enter(a); }
    public static void animateBack(Activity a) { exit(a); }
    public static void animateExit(Activity a) { exit(a); }
    public static void applyExitAnimation(Activity a) { exit(a); }
    public static void applyFinishTransition(Activity a) { exit(a); }
    public static void exitAnimation(Activity a) { exit(a); }
}
