/*
 * Wraps one private SharedPreferences file chosen by name, and each static factory builds a fresh
 * wrapper. put stores a value according to its type. get reads the raw stored object and converts
 * it to the type of the given default, falling back to the default when the key is absent or the
 * value can't be converted.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import dd.AppContext;

/**
 * One named SharedPreferences file. Instance get/put take any simple value (boolean, int, long,
 * float, String); get returns the stored value converted to the default's type, or the default.
 */
public class PreferenceStore {
    private final SharedPreferences sp;

    /**
     * A null context falls back to the application context from AppContext.
     */
    public PreferenceStore(Context context, String name) {
        Context c = context != null ? context : AppContext.getContext();
        sp = c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferenceStore of(Context context, String name) {
        return new PreferenceStore(context, name);
    }

    public static PreferenceStore get(Context context, String name) {
        return new PreferenceStore(context, name);
    }

    public static PreferenceStore open(Context context, String name) {
        return new PreferenceStore(context, name);
    }

    public static PreferenceStore getInstance(Context context, String name) {
        return new PreferenceStore(context, name);
    }

    public static PreferenceStore getStore(Context context, String name) {
        return new PreferenceStore(context, name);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        // Reading through getAll returns the stored object whatever its type, so a type mismatch
        // doesn't throw the way the typed SharedPreferences getters do.
        Object v = sp.getAll().get(key);
        if (v == null) {
            return def;
        }
        // With a null default there is no type to convert to, so the raw value is returned as it
        // is.
        if (def == null || def.getClass().isInstance(v)) {
            return (T) v;
        }
        try {
            String s = String.valueOf(v);
            Object r;
            if (def instanceof String) {
                r = s;
            } else if (def instanceof Boolean) {
                // parseBoolean yields true only for "true" in any case, so a stored "yes" reads as
                // false.
                r = Boolean.parseBoolean(s);
            } else if (def instanceof Integer) {
                // Numbers are narrowed or widened directly and strings are parsed. A stored
                // Integer 5 read with a Long default gives 5L, a stored "42" read with an Integer
                // default gives 42, and "abc" reaches the catch and gives the default.
                r = v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(s);
            } else if (def instanceof Long) {
                r = v instanceof Number ? ((Number) v).longValue() : Long.parseLong(s);
            } else if (def instanceof Float) {
                r = v instanceof Number ? ((Number) v).floatValue() : Float.parseFloat(s);
            } else if (def instanceof Double) {
                r = v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(s);
            } else {
                return def;
            }
            return (T) r;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public <T> T getValue(String key, T def) {
        return get(key, def);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor e = sp.edit();
        if (value == null) {
            e.remove(key);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            // Other types, Double included, are stored as their text, and get with a Double
            // default parses them back.
            e.putString(key, String.valueOf(value));
        }
        e.apply();
    }

    public String getString(String key, String def) {
        return get(key, def);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public void clear() {
        sp.edit().clear().apply();
    }
}
