/*
 * Sends debug and error messages to Android's log under one tag; String.valueOf turns a null
 * message into the text "null".
 */
package com.ixdetec.baseframe.utils;

import android.util.Log;

/** Log of the emoji SDK. */
public final class Logger {
    private static final String TAG = "BQMM";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
