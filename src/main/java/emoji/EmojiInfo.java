package emoji;

/** One emoji: its Unicode code point and the drawable that shows it. */
public class EmojiInfo {
    private final int code;
    private final int resId;

    public EmojiInfo(int code, int resId) {
        this.code = code;
        this.resId = resId;
    }

    public int getCode() {
        return code;
    }

    public int getResId() {
        return resId;
    }
}
