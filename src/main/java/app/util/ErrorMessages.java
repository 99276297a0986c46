package app.util;

import com.qy.vicq.R;

import dd.AppContext;

/**
 * The texts of the call screens' error codes (R.array.call_error_messages, indexed by code); an
 * unknown code gets the generic text of code 0.
 */
public final class ErrorMessages {
    private ErrorMessages() {
    }

    public static String get(int code) {
        String[] texts = AppContext.get().getResources().getStringArray(R.array.call_error_messages);
        return code > 0 && code < texts.length ? texts[code] : texts[0];
    }
}
