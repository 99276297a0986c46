package ui;

import android.content.Context;
import android.content.Intent;

import com.lanlarex.qy.login.activity.LoginActivity;

import config.LoginManager;
import dd.AppContext;

/** Sends the user back to the login screen when the server says the session is no longer valid. */
public final class LoginNavigator {
    private LoginNavigator() {
    }

    public static void reLogin() {
        LoginManager.getInstance().logout();
        Context context = AppContext.get();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
