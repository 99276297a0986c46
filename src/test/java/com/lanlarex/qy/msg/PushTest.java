/*
 * Tests push handling under Robolectric by feeding each push entry point a message and then
 * reading what the shadow NotificationManager holds. Firebase gets a RemoteMessage built from a
 * bundle. The Xiaomi and Meizu receivers get intents that carry a message type and content. The
 * Vivo receiver gets an intent with a registration id. The helpers only() and text() turn each
 * test's result into a single notification and its body text.
 */
package com.lanlarex.qy.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.main.activity.MainActivity;
import com.netease.nimlib.mixpush.vivo.VivoPushReceiver;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Pushes from Firebase and Xiaomi/Meizu become one notification that opens the main screen; Vivo's registration is kept. */
public class PushTest extends AppTest {
    /**
     * Returns the one posted notification. The test fails if none was posted or if more than one
     * was, so each caller also checks that nothing extra piled up.
     */
    private Notification only() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into the string "null", so a notification without
        // text fails the equality check instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void firebaseNotificationIsShownAndOpensTheMainScreen() {
        Bundle b = new Bundle();
        b.putString("from", "sender");
        // The gcm.n.e flag set to "1" marks the bundle as a notification message, so RemoteMessage
        // exposes gcm.n.body as the notification body.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.body", "You have a new match");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));

        Notification n = only();
        assertEquals("You have a new match", text(n));
        // Reads the Intent wrapped inside the notification's PendingIntent, which is what a tap
        // would launch.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void xiaomiAndMeizuPushesReplaceOneNotification() {
        Intent pass = new Intent().putExtra("message_type", PushMessageReceiver.TYPE_PASS_THROUGH)
                .putExtra("content", "Lily sent you a gift");
        new MiPushMessageReceiver().onReceive(app, pass);
        // only() is checked after each push, so the Meizu push must update the Xiaomi notification
        // in place rather than add a second one.
        assertEquals("Lily sent you a gift", text(only()));

        Intent arrived = new Intent().putExtra("message_type", PushMessageReceiver.TYPE_NOTIFICATION_ARRIVED)
                .putExtra("content", "Ann is live now");
        new MeiZuPushReceiver().onReceive(app, arrived);
        assertEquals("Ann is live now", text(only()));
    }

    @Test
    public void vivoRegistrationIdIsKept() {
        new VivoPushMessageReceiver().onReceive(app, new Intent().putExtra("reg_id", "vivo-42"));
        // The id is read back through the static getter on VivoPushReceiver.
        assertEquals("vivo-42", VivoPushReceiver.getRegId());
    }
}
