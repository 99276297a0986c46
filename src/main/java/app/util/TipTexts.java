package app.util;

import com.qy.vicq.R;

import dd.AppContext;

/**
 * The chat screens' tip texts (R.array.im_tip_texts, indexed by code: 4 = the peer's chat info has not loaded yet);
 * an unknown code gets the generic text of code 0.
 */
public final class TipTexts {
    private TipTexts() {
    }

    public static String get(int code) {
        String[] texts = AppContext.get().getResources().getStringArray(R.array.im_tip_texts);
        return code > 0 && code < texts.length ? texts[code] : texts[0];
    }
}
