package app.util;

public abstract class PunctuationUtil {

    /**
     * Replaces full-width Chinese punctuation and curly double quotes with their ASCII forms; a
     * null msgText throws.
     */
    public static String toAsciiPunctuation(String msgText) {

        return msgText.replace('，', ',').replace('。', '.').replace('【', '[')
            .replace('】', ']').replace('？', '?').replace('！', '!').replace(
                '（', '(').replace('）', ')').replace('\u201c', '"').replace('\u201d', '"');

    }

}
