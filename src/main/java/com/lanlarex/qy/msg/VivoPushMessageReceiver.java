package com.lanlarex.qy.msg;

import android.content.Context;

import com.netease.nimlib.mixpush.vivo.VivoPushReceiver;

public class VivoPushMessageReceiver extends VivoPushReceiver {

    /**
     * The registration id goes to the base receiver's handler, which keeps it for the IM
     * service's push set-up.
     */
    @Override
    public void onReceiveRegId(Context context, String s) {
        super.onReceiveRegId(context, s);
    }
}
