package dd;

import android.content.Context;

/**
 * The application Context, set once at start (VicqApplication calls AppContext.init(this)).
 * Any Context given is reduced to its application context.
 */
public final class AppContext {
    private static volatile Context context;

    private AppContext() {
    }

    public static void init(Context c) {
        if (c != null) {
            Context app = c.getApplicationContext();
            context = app != null ? app : c;
        }
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }
}
