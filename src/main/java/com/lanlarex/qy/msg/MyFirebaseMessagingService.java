package com.lanlarex.qy.msg;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Cloud Messaging entry point. Only the notification body is ever shown to the user; a data
 * payload is only logged.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            handleDataPayload();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // The title and other notification fields are dropped. The body goes out on
            // NotificationHelper's own channel with notification id 0.
            NotificationHelper.getInstance().showNotification(this, remoteMessage.getNotification().getBody());
        }

        super.onMessageReceived(remoteMessage);
    }

    private void handleDataPayload() {

    }
}
