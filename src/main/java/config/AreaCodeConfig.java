/*
 * Holds one process-wide array of allowed area codes. It is read lazily from preferences on the
 * first getAreaCodes call and written through on every setAreaCodes. The codes are stored as
 * comma-joined text, and join and parse convert between that text and the array. Both public
 * methods synchronize on the single instance.
 */
package config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import dd.AppContext;
import prefs.PreferenceStore;

/**
 * The phone area codes the server allows (from /passport/area_code_list, or the fixed fallback),
 * kept in memory and in the preference file "area_code_config" so later launches reuse them.
 * Null means "none stored yet".
 */
public class AreaCodeConfig {
    private static final String FILE = "area_code_config";
    private static final String KEY = "area_codes";
    private static final AreaCodeConfig INSTANCE = new AreaCodeConfig();

    private int[] areaCodes;
    /**
     * loaded is set before the read, so a read that finds no context or no stored text is never
     * retried, and the result stays null until setAreaCodes is called.
     */
    private boolean loaded;

    public static AreaCodeConfig getInstance() {
        return INSTANCE;
    }

    public synchronized int[] getAreaCodes() {
        if (!loaded) {
            loaded = true;
            if (AppContext.getContext() != null) {
                areaCodes = parse(PreferenceStore.of(AppContext.getContext(), FILE).getString(KEY, ""));
            }
        }
        return areaCodes;
    }

    public synchronized void setAreaCodes(int[] codes) {
        areaCodes = codes;
        loaded = true;
        if (AppContext.getContext() != null) {
            PreferenceStore.of(AppContext.getContext(), FILE).putString(KEY, join(codes));
        }
    }

    /**
     * Example: {86, 1, 44} becomes "86,1,44". Both null and an empty array become "", which parse
     * turns back into null.
     */
    static String join(int[] codes) {
        if (codes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(codes[i]);
        }
        return sb.toString();
    }

    static int[] parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        // Example: "86, x,44" gives {86, 44}. A text whose entries are all damaged gives an empty
        // array, not null.
        for (String part : text.split(",")) {
            try {
                list.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // a damaged entry is skipped
            }
        }
        int[] codes = new int[list.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = list.get(i);
        }
        return codes;
    }
}
