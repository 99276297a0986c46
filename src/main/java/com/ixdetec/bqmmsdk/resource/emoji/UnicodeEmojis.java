/*
 * Builds the emoji tab's list by expanding code point ranges into strings.
 */
package com.ixdetec.bqmmsdk.resource.emoji;

import java.util.ArrayList;
import java.util.List;

/** The unicode emojis of the keyboard's emoji tab, in order. */
public final class UnicodeEmojis {
    private static final int[][] RANGES = {
            {0x1F600, 0x1F64F}, {0x1F44D, 0x1F44F}, {0x1F493, 0x1F49F}, {0x1F31E, 0x1F31F}, {0x1F381, 0x1F389}
    };

    private UnicodeEmojis() {
    }

    public static List<String> getAll() {
        List<String> list = new ArrayList<>();
        for (int[] r : RANGES) {
            // Bounds are inclusive, giving 80 + 3 + 13 + 2 + 9 = 107 entries. Each code point lies
            // above U+FFFF, so each string is a surrogate pair of two chars.
            for (int cp = r[0]; cp <= r[1]; cp++) {
                list.add(new String(Character.toChars(cp)));
            }
        }
        return list;
    }
}
