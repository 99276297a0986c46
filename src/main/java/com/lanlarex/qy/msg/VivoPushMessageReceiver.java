package com.lanlarex.qy.msg;

import android.content.Context;

import com.netease.nimlib.mixpush.vivo.VivoPushReceiver;

public class VivoPushMessageReceiver extends VivoPushReceiver {

    /**
     * The registration id is ignored, and the base receiver's handler is not called.
     */
    @Override
    public void onReceiveRegId(Context context, String s) {
    }
}
