// Stand-in for com.facebook.appevents.AppEventsLogger (facebook-core), whose events would go to
// Facebook's servers: each purchase goes to the log. Like the SDK, it needs
// FacebookSdk.sdkInitialize first.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first");
        }
        return new AppEventsLogger(FacebookSdk.getApplicationId());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.d("AppEventsLogger", "app " + applicationId + " purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
