package com.lanlarex.qy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in start order (registered by VicqApplication), so code without
 * an activity at hand can find the top one, the one beneath it, or close them all. It also keeps
 * VicqApplication.active: true while any activity is started.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity resumed;
    private static int startedCount;

    /** The most recently created activity that is still alive, or null. */
    public static synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (!a.isFinishing()) {
                return a;
            }
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The activity in the foreground (resumed), else the top one. */
    public static synchronized Activity getCurrentActivity() {
        return resumed != null && !resumed.isFinishing() ? resumed : getTopActivity();
    }

    public static Activity currentActivity() {
        return getCurrentActivity();
    }

    public static Activity getCurrent() {
        return getCurrentActivity();
    }

    /** The live activity started just before the given one, or null when there is none. */
    public static synchronized Activity getPreviousActivity(Activity activity) {
        int index = activities.indexOf(activity);
        for (int i = (index < 0 ? activities.size() : index) - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /** Finishes every tracked activity. */
    public static void finishAll() {
        finishAllExcept(null);
    }

    /** Finishes every tracked activity but the caller, which finishes itself when it is done. */
    public static void finishAll(Activity caller) {
        finishAllExcept(caller);
    }

    public static void clearAll(Activity caller) {
        finishAllExcept(caller);
    }

    public static void finishAllExcept(Activity keep) {
        List<Activity> copy;
        synchronized (ActivityTracker.class) {
            copy = new ArrayList<>(activities);
        }
        for (Activity a : copy) {
            if (a != keep && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    /** A signed-in user finished the profile: the sign-in screens left beneath are closed. */
    public static void onLoginCompleted(Activity activity) {
        finishAllExcept(activity);
    }

    /** A new account finished registration: the sign-up screens left beneath are closed. */
    public static void trackRegistration(Activity activity) {
        finishAllExcept(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (ActivityTracker.class) {
            activities.remove(activity);
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (ActivityTracker.class) {
            startedCount++;
            VicqApplication.active = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (ActivityTracker.class) {
            resumed = activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (ActivityTracker.class) {
            if (resumed == activity) {
                resumed = null;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (ActivityTracker.class) {
            startedCount = Math.max(0, startedCount - 1);
            VicqApplication.active = startedCount > 0;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (ActivityTracker.class) {
            activities.remove(activity);
            if (resumed == activity) {
                resumed = null;
            }
        }
    }
}
