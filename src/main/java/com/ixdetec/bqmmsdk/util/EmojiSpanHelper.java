/*
 * Enlarges the emoji characters in a text by giving each one an AbsoluteSizeSpan of sizePx pixels.
 */
package com.ixdetec.bqmmsdk.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

/** Draws the emoji characters of a text at the icon size. */
public final class EmojiSpanHelper {
    private EmojiSpanHelper() {
    }

    public static void applyEmojiSpans(SpannableString text, int sizePx) {
        int i = 0;
        while (i < text.length()) {
            int cp = Character.codePointAt(text, i);
            int len = Character.charCount(cp);
            // A character counts when it lies above U+FFFF or is an other-symbol. In "a" followed
            // by U+1F600, i=1 takes two chars, so the span covers 1 to 3.
            if (Character.isSupplementaryCodePoint(cp) || Character.getType(cp) == Character.OTHER_SYMBOL) {
                text.setSpan(new AbsoluteSizeSpan(sizePx), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += len;
        }
    }
}
