/*
 * Checks where the splash screen routes at launch and what happens when a screen is rebuilt from
 * saved state. Each assertion reads the target class of the next intent the app started.
 */
package com.lanlarex.qy.splash;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.login.activity.LoginActivity;
import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.settings.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start's own rules: where the splash leads, and where a re-created screen goes. */
public class SplashActivityTest extends AppTest {
    @Test
    public void theSplashLeadsALoggedInUserToTheMainScreenAndOthersToTheLogin() throws Exception {
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        // Before any sign-in the splash routes to the login screen; the same launch after signIn()
        // below routes to the main screen instead.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn();
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aScreenRecreatedFromSavedStateRestartsTheAppThroughTheSplash() throws Exception {
        signIn();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settle(300);
        // Discards the intents the settings screen started while coming up, so the intent read
        // after recreate() is the one the re-creation caused.
        while (nextStarted() != null) {
            // what the screen itself started on the way up
        }
        settings.recreate();
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Equality on getFlags() means exactly these two flags are set and no others, so the
        // restart opens a new task and clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }
}
