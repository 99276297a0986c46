// Stand-in for the NetEase NIM IM SDK's Vivo mix-push receiver (com.netease.nimlib.mixpush.vivo.VivoPushReceiver): a broadcast receiver
// that hands the Vivo registration id (extra "reg_id" / "regId") to onReceiveRegId, and stores it for the IM service's push set-up.
package com.netease.nimlib.mixpush.vivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VivoPushReceiver extends BroadcastReceiver {
    private static volatile String regId;

    public static String getRegId() {
        return regId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String id = intent.getStringExtra("reg_id");
        if (id == null) {
            id = intent.getStringExtra("regId");
        }
        if (id != null) {
            onReceiveRegId(context, id);
        }
    }

    public void onReceiveRegId(Context context, String id) {
        regId = id;
    }
}
