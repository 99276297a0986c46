/*
 * Receives push SDK callbacks and turns every notification or pass-through message into a device
 * notification through NotificationHelper, passing its content string unchanged. Registration,
 * permission and command results only go to the SDK base class. MeiZuPushReceiver extends this
 * class, so changes here reach it too.
 */
package com.lanlarex.qy.msg;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        // getContent() becomes the notification body; the title is fixed inside
        // NotificationHelper.
        NotificationHelper.getInstance().showNotification(context, miPushMessage.getContent());
    }

    @Override
    public void onReceivePassThroughMessage(Context context,
            MiPushMessage miPushMessage) {
        // Pass-through messages get the same notification as notification messages.
        super.onReceivePassThroughMessage(context, miPushMessage);
        NotificationHelper.getInstance().showNotification(context, miPushMessage.getContent());
    }

    @Override
    public void onReceiveRegisterResult(Context context,
            MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
    }

    @Override
    public void onCommandResult(Context context,
            MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
    }
}
