// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which is not served
// here. The sign-in intent is addressed to Google Play services' sign-in screen; where that
// screen does not exist, starting it fails with ActivityNotFoundException.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_REQUEST_EMAIL = "requestEmail";

    private final GoogleSignInOptions options;
    private final String callerPackage;

    GoogleSignInClient(String callerPackage, GoogleSignInOptions options) {
        this.callerPackage = callerPackage;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage("com.google.android.gms");
        intent.putExtra("callerPackage", callerPackage);
        intent.putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail);
        return intent;
    }
}
