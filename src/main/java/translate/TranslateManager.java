package translate;

import android.content.Context;

import dd.AppContext;

/** Whether the user turned chat translation on (set when the chat setting is switched on). */
public final class TranslateManager {
    private static final String PREFS = "translate_settings";
    private static final String KEY_ENABLED = "translate_enabled";

    private TranslateManager() {
    }

    public static void onTranslateEnabled() {
        AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, true).apply();
    }

    public static boolean isTranslateEnabled() {
        return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }
}
