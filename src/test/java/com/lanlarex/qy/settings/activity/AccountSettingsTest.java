/*
 * Covers the settings hub's sign-out and the account deletion flow. Sign-out means tapping exit,
 * confirming with ok3, and then seeing the session logged out, LoginActivity started and the hub
 * finishing. For deletion, HelpActivity is opened with the account_logout extra, and its button
 * does nothing until 16 s of main-looper time pass. It then starts AccountLogoutActivity, where a
 * wrong password is toasted and the right one starts the next step with the phone. An account
 * without a phone gets a toast instead.
 */
package com.lanlarex.qy.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.login.activity.LoginActivity;
import com.lanlarex.qy.me.ProfileUi;
import com.lanlarex.qy.me.activity.PrivacyActivity;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import backend.BackendServer;
import session.UserSession;

/** The settings hub, signing out and deleting the account. */
public class AccountSettingsTest extends AppTest {
    @Test
    public void hubOpensItsPagesAndSignsOut() throws Exception {
        signIn();
        SettingsActivity hub = launch(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        hub.findViewById(R.id.settings_privacy).performClick();
        assertEquals(PrivacyActivity.class.getName(), nextStarted().getComponent().getClassName());
        hub.findViewById(R.id.settings_exit).performClick();
        ProfileUi.tapInDialog(app.getString(R.string.ok3));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void deletionWaitsFifteenSecondsThenAsksForThePassword() throws Exception {
        BackendServer.User me = signIn();
        // The phone and password are set on the server user after sign-in. The server checks the
        // password, and the next step receives this phone.
        me.phone = "5550100";
        me.password = "secret1";
        HelpActivity help = launch(HelpActivity.class, new Intent(app, HelpActivity.class).putExtra("account_logout", true));
        help.findViewById(R.id.account_logout_btn).performClick();
        settle(300);
        // server.calls holds requested paths. Its absence shows the first tap, made before the
        // countdown ends, sent nothing.
        assertFalse("the button waits for the countdown", server.calls.contains("/passport/cancer_check"));
        // Sixteen seconds of main-looper time covers the fifteen-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        help.findViewById(R.id.account_logout_btn).performClick();
        settle(1500);
        Intent step1 = nextStarted();
        assertEquals(AccountLogoutActivity.class.getName(), step1.getComponent().getClassName());

        AccountLogoutActivity password = launch(AccountLogoutActivity.class, step1);
        EditText input = password.findViewById(R.id.activity_account_logout_input);
        input.setText("guess");
        // The clock moves one second before each tap, which keeps the two taps apart in time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        password.findViewById(R.id.activity_account_logout_btn).performClick();
        settle(1500);
        assertEquals("wrong password", ProfileUi.lastToast());
        // A wrong password starts no screen; only the toast appears.
        assertNull(nextStarted());
        input.setText("secret1");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        password.findViewById(R.id.activity_account_logout_btn).performClick();
        settle(1500);
        Intent step2 = nextStarted();
        // The second step gets the account's phone as its phone extra.
        assertEquals("5550100", step2.getStringExtra("phone"));
    }

    @Test
    public void accountWithoutAPhoneCannotStartDeletion() throws Exception {
        signIn();
        HelpActivity help = launch(HelpActivity.class, new Intent(app, HelpActivity.class).putExtra("account_logout", true));
        // The countdown is waited out, so the toast below comes from the missing phone and not
        // from the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        help.findViewById(R.id.account_logout_btn).performClick();
        settle(1500);
        assertEquals("bind a phone number before deleting the account", ProfileUi.lastToast());
        assertNull(nextStarted());
    }
}
