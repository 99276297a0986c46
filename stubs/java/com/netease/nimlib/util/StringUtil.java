// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.util.StringUtil): string helpers.
package com.netease.nimlib.util;

import java.util.List;

public final class StringUtil {
    private StringUtil() {
    }

    public static String join(List<String> parts, String separator) {
        return parts == null ? "" : String.join(separator, parts);
    }
}
