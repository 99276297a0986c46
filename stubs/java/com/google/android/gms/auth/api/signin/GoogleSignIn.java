// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which is not served
// here. getSignedInAccountFromIntent reads the account from the result intent's extras ("id",
// "email", "displayName", "photoUrl"); a missing intent or id fails the task with status 12501
// (sign-in cancelled), as the library does.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getPackageName(), options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        String photo = data.getStringExtra("photoUrl");
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra("email"),
                data.getStringExtra("displayName"), TextUtils.isEmpty(photo) ? null : Uri.parse(photo)));
    }
}
