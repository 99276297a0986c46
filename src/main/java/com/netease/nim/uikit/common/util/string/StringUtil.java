package com.netease.nim.uikit.common.util.string;

import android.text.TextUtils;

/**
 * String helpers of the UI kit.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The text without any whitespace (spaces, tabs, line breaks, full-width spaces). */
    public static String removeBlanks(String content) {
        if (content == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(content.length());
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (!Character.isWhitespace(c) && c != '\u3000') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Length in half-width units: each Latin-1 char counts 1, every other char (CJK, emoji halves...) counts 2. */
    public static int counterChars(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            count += str.charAt(i) < 0x100 ? 1 : 2;
        }
        return count;
    }
}
