package com.lanlarex.qy.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlarex.qy.LoginState;
import com.lanlarex.qy.login.activity.LoginActivity;
import com.lanlarex.qy.main.activity.MainActivity;

/**
 * Launcher: sends a signed-in user to the main screen and anyone else to the login screen, then
 * closes itself. Extras it was started with (push jump keys) travel on to the next screen.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = LoginState.isLoggedIn() ? MainActivity.class : LoginActivity.class;
        Intent intent = new Intent(this, next);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
