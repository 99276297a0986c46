/*
 * Handles push callbacks by extending MiPushMessageReceiver. Each arrived or pass-through
 * message's content is shown as a local notification, and the other callbacks only forward to the
 * parent.
 */
package com.lanlarex.qy.msg;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class MeiZuPushReceiver extends MiPushMessageReceiver {

    /**
     * The parent override, called first, also passes the same content to NotificationHelper. Both
     * posts use notification id 0, so the second replaces the first rather than adding a second
     * entry.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        NotificationHelper.getInstance().showNotification(context, miPushMessage.getContent());
    }

    @Override
    public void onReceivePassThroughMessage(Context context,
            MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        NotificationHelper.getInstance().showNotification(context, miPushMessage.getContent());
    }

    /**
     * Registration, permission and command callbacks add nothing to the parent's handling.
     */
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
