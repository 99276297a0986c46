// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.PushMessageReceiver): a broadcast receiver that turns the push service's
// broadcasts into the callbacks (the "message_type" extra picks the callback; the message fields come from the extras).
// The base callbacks keep the last registration result and message so the app can read them back.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final int TYPE_PASS_THROUGH = 1;
    public static final int TYPE_NOTIFICATION_ARRIVED = 2;
    public static final int TYPE_NOTIFICATION_CLICKED = 3;
    public static final int TYPE_COMMAND_RESULT = 4;
    public static final int TYPE_REGISTER_RESULT = 5;
    public static final int TYPE_REQUIRE_PERMISSIONS = 6;

    private static volatile String regId;
    private static volatile MiPushMessage lastMessage;

    public static String getRegId() {
        return regId;
    }

    public static MiPushMessage getLastMessage() {
        return lastMessage;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent == null ? null : intent.getExtras();
        if (b == null) {
            return;
        }
        switch (b.getInt("message_type", 0)) {
            case TYPE_PASS_THROUGH:
                onReceivePassThroughMessage(context, MiPushMessage.fromBundle(b));
                break;
            case TYPE_NOTIFICATION_ARRIVED:
                onNotificationMessageArrived(context, MiPushMessage.fromBundle(b));
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(context, MiPushMessage.fromBundle(b));
                break;
            case TYPE_COMMAND_RESULT:
                onCommandResult(context, MiPushCommandMessage.fromBundle(b));
                break;
            case TYPE_REGISTER_RESULT:
                onReceiveRegisterResult(context, MiPushCommandMessage.fromBundle(b));
                break;
            case TYPE_REQUIRE_PERMISSIONS:
                onRequirePermissions(context, b.getStringArray("permissions"));
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the SDK's empty base callbacks, the three message callbacks here store the message
     * for getLastMessage; an override that skips super leaves it unchanged.
     */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        lastMessage = message;
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        lastMessage = message;
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        lastMessage = message;
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    /**
     * Also empty in the SDK; here result code 0 with arguments stores the first argument as regId.
     */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if (message != null && message.getResultCode() == 0 && !message.getCommandArguments().isEmpty()) {
            regId = message.getCommandArguments().get(0);
        }
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
