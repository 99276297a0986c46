// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.log.core.base.NimLog): the SDK log, written to android.util.Log.
package com.netease.nimlib.log.core.base;

import android.util.Log;

public final class NimLog {
    private NimLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
