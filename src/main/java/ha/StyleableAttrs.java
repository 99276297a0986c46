package ha;

import com.qy.vicq.R;

/**
 * The custom view attribute sets (res/values/attrs_core.xml), indexed as the views read them.
 */
public final class StyleableAttrs {
    /** 0 border width, 1 radius Y, 2 border colour, 3 radius X. */
    public static final int[] RoundedImageView = R.styleable.RoundedImageView;
    /** 0 line spacing, 1 maximum folded lines. */
    public static final int[] ExpandTextView = R.styleable.ExpandTextView;

    private StyleableAttrs() {
    }
}
