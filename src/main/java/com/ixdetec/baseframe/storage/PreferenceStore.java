/*
 * Wraps Android SharedPreferences with static helpers that take a context, a preference file name
 * and a key. Every call opens the named file in private mode, and every write is committed with
 * apply, which writes to disk in the background. putObject and getObject tag the stored text with
 * a one-letter prefix so the reader knows how to parse it back. putStringList fills a whole file
 * instead, using the list positions as keys.
 */
package com.ixdetec.baseframe.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static preferences of the emoji SDK: (file, key) pairs. Objects are kept as JSON text: a list
 * of strings as a JSON array, a map as an object, anything else as its string form.
 */
public final class PreferenceStore {
    private PreferenceStore() {
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void clear(Context context, String file) {
        // Removes every key of the file, not just one.
        prefs(context, file).edit().clear().apply();
    }

    public static int getInt(Context context, String file, String key) {
        // A missing key reads as 0.
        return prefs(context, file).getInt(key, 0);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String file, String key) {
        // A missing key reads as null.
        return prefs(context, file).getString(key, null);
    }

    public static String getString(Context context, String file, String key, String fallback) {
        return prefs(context, file).getString(key, fallback);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void putStringList(Context context, String file, List<String> values) {
        // Clears the file first so entries from a longer earlier list do not remain: saving 5
        // items and then 2 leaves only keys "0" and "1". A null list just empties the file.
        SharedPreferences.Editor editor = prefs(context, file).edit().clear();
        for (int i = 0; values != null && i < values.size(); i++) {
            editor.putString(String.valueOf(i), values.get(i));
        }
        editor.apply();
    }

    public static void putObject(Context context, String file, String key, Object value) {
        String text;
        // The prefix is L for a list, M for a map and S for anything else. A null value stores
        // null, which SharedPreferences treats as removing the key.
        if (value instanceof List) {
            text = "L" + new JSONArray((List<?>) value);
        } else if (value instanceof Map) {
            text = "M" + new JSONObject((Map<?, ?>) value);
        } else {
            text = value != null ? "S" + value : null;
        }
        putString(context, file, key, text);
    }

    public static Object getObject(Context context, String file, String key) {
        String text = getString(context, file, key);
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // The first character picks the parser. A list comes back as strings read with
            // optString, and a map comes back as a JSONObject rather than a Map. Any other prefix
            // returns the text after the first character.
            switch (text.charAt(0)) {
                case 'L': {
                    JSONArray array = new JSONArray(text.substring(1));
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optString(i));
                    }
                    return list;
                }
                case 'M':
                    return new JSONObject(text.substring(1));
                default:
                    return text.substring(1);
            }
        } catch (Exception e) {
            // Unparsable text is reported as null, the same as a missing key.
            return null;
        }
    }
}
