// Stand-in for com.facebook.login.LoginManager (facebook-login). The login screen is Facebook's
// (its app, package com.facebook.katana), started for a result with the app id and the
// permissions asked; its answer, RESULT_OK with the extras "access_token" and "user_id", becomes
// the signed-in token; RESULT_CANCELED is a cancel, anything else an error. logOut forgets the
// token. Like the SDK, it works only once FacebookSdk.sdkInitialize has run.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    /** The request code of the login screen (the SDK's 0xface). */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    private AccessToken current;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first");
        }
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("access_token");
            String userId = data == null ? null : data.getStringExtra("user_id");
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
                current = new AccessToken(token, userId);
                callback.onSuccess(new LoginResult(current));
            } else if (resultCode == Activity.RESULT_CANCELED && (data == null || !data.hasExtra("error"))) {
                callback.onCancel();
            } else {
                String error = data == null ? null : data.getStringExtra("error");
                callback.onError(new FacebookException(TextUtils.isEmpty(error) ? "Facebook login failed" : error));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login.LOGIN");
        intent.setPackage("com.facebook.katana");
        intent.putExtra("client_id", FacebookSdk.getApplicationId());
        intent.putExtra("scope", TextUtils.join(",", permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        current = null;
    }
}
