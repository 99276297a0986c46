/*
 * Reports a bad store response: logs it under the StickerStore tag and fails the listener with
 * 20002 for missing data or 20003 for invalid JSON, appending the description.
 */
package com.valnezo.store.network.error;

import android.util.Log;

import com.valnezo.a.c.request.TaskListener;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void reportEmptyData(String what, TaskListener listener) {
        Log.w("StickerStore", "Empty data in response " + what);
        listener.onFailure(20002, "Response has no data. " + what);
    }

    public static void reportInvalidResponse(String what, TaskListener listener) {
        Log.w("StickerStore", "Invalid response " + what);
        listener.onFailure(20003, "Response is not valid JSON. " + what);
    }
}
