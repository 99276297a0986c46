package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

import dd.AppContext;

/**
 * The app language. A language is a tag such as "en", "zh-TW" or "zh-CN"; the chosen one is kept
 * in preference file "app_settings" under "language", else the device language is used.
 * wrap() gives each screen a Context whose resources use that language.
 */
public final class ContextWrapperFactory {
    private static final String PREFS = "app_settings";
    private static final String KEY = "language";
    private static final ContextWrapperFactory INSTANCE = new ContextWrapperFactory();

    private String cached;

    private ContextWrapperFactory() {
    }

    public static ContextWrapperFactory getInstance() {
        return INSTANCE;
    }

    public synchronized String getLanguage() {
        if (cached == null) {
            Context c = AppContext.getContext();
            String saved = c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
            cached = TextUtils.isEmpty(saved) ? deviceLanguage() : saved;
        }
        return cached;
    }

    /** Sets the language; persist = also save it for later starts. */
    public synchronized void setLanguage(String language, boolean persist) {
        cached = language;
        Context c = AppContext.getContext();
        if (persist && c != null) {
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, language).apply();
        }
    }

    /** Language tags by location number, the numbers the language screen gives its rows (1-11). */
    private static final String[] LOCATION_LANGUAGES = {
            null, "zh-CN", "zh-TW", "en", "ar", "id", "ja", "ko", "ms", "ru", "th", "vi"
    };

    /** Sets the language given by its location number (see LOCATION_LANGUAGES). */
    public void setLanguage(int location, boolean persist) {
        setLanguage(LOCATION_LANGUAGES[location], persist);
    }

    /** Forgets the in-memory language; the next read takes the saved one. */
    public synchronized void clearCache() {
        cached = null;
    }

    public boolean isEnglish() {
        return getLanguage().startsWith("en");
    }

    public Locale getLocale() {
        return Locale.forLanguageTag(getLanguage());
    }

    /** A Context for base whose configuration uses the app language. */
    public Context wrap(Context base) {
        if (base == null) {
            return null;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(getLocale());
        return base.createConfigurationContext(config);
    }

    private static String deviceLanguage() {
        Locale l = Locale.getDefault();
        if ("zh".equals(l.getLanguage())) {
            return "TW".equals(l.getCountry()) || "HK".equals(l.getCountry()) ? "zh-TW" : "zh-CN";
        }
        return l.getLanguage();
    }
}
