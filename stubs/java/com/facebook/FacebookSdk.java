// Stand-in for the Facebook SDK's setup (com.facebook.android:facebook-core), which would reach
// Facebook's servers from the start: the application sets the app id and initialises it once;
// the login and the event logger refuse to work before that, as the SDK does.
package com.facebook;

import android.content.Context;
import android.text.TextUtils;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (TextUtils.isEmpty(applicationId)) {
            throw new FacebookException("A Facebook app id must be set before the SDK is initialized");
        }
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
