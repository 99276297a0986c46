/*
 * Robolectric tests that fill in the login and account screens through the LoginScreens helpers.
 * Results are checked on the server's user record and in UserSession. A verification code is read
 * from server.codes, keyed by the phone number or email, and only after the screen has asked for
 * it. The get-code tap must therefore come before the code is typed. When one screen opens
 * another, the test follows it by launching the intent it started.
 */
package com.lanlarex.qy.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.lanlarex.qy.settings.activity.AccountSafetyActivity;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import config.LoginManager;
import session.UserSession;

/** Passwords forgotten and changed, and a phone or email bound to the account. */
public class AccountTest extends LoginScreens {
    @Test
    public void aForgottenPhonePasswordIsResetWithAnSmsCode() throws Exception {
        BackendServer.User user = server.newUser();
        user.phone = "85556666";
        user.password = "old-pw";
        PhoneLoginActivity login = launch(PhoneLoginActivity.class, new Intent(app, PhoneLoginActivity.class));
        tap(login, R.id.login_forget_password);
        // startedOf takes the intent the login screen started for the forget screen, so the screen
        // launched next is the one the tap opened.
        ForgetPasswordActivity screen = launch(ForgetPasswordActivity.class, startedOf(ForgetPasswordActivity.class));
        type(screen, R.id.login_phone_input, "85556666");
        tap(screen, R.id.phone_code_get);
        // The server stores a code under this phone number only after the get-code tap, which is
        // why that tap comes first.
        type(screen, R.id.phone_code_input, server.codes.get("85556666"));
        type(screen, R.id.login_password_input, "new-pw");
        tap(screen, R.id.ok_btn);

        // The server user's password has changed, which shows the reset reached the server and not
        // just the screen.
        assertEquals("new-pw", user.password);
        assertEquals(app.getString(R.string.start_password_reset_done), toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aForgottenEmailPasswordIsResetWithAMailedCode() throws Exception {
        BackendServer.User user = server.newUser();
        user.email = "eve@mail.test";
        user.password = "old-pw";
        EmailLoginActivity login = launch(EmailLoginActivity.class, new Intent(app, EmailLoginActivity.class));
        tap(login, R.id.login_to_findpwd_btn);
        ForgetEmailPasswordActivity screen =
                launch(ForgetEmailPasswordActivity.class, startedOf(ForgetEmailPasswordActivity.class));
        type(screen, R.id.login_email_input, "eve@mail.test");
        tap(screen, R.id.email_code_get);
        type(screen, R.id.email_code_input, server.codes.get("eve@mail.test"));
        type(screen, R.id.login_password_input, "new-pw");
        tap(screen, R.id.ok_btn);

        assertEquals("new-pw", user.password);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPhoneIsBoundToTheSignedInAccount() throws Exception {
        BackendServer.User user = signIn();
        AccountSafetyActivity safety = launch(AccountSafetyActivity.class, new Intent(app, AccountSafetyActivity.class));
        started();
        tap(safety, R.id.activity_account);
        RegActivity screen = launch(RegActivity.class, startedOf(RegActivity.class));
        // Opened from account safety, RegActivity labels its button with the bind text, which
        // confirms it is in bind mode.
        assertEquals(app.getString(R.string.bind), ((android.widget.TextView) screen.findViewById(R.id.reg_btn)).getText().toString());
        type(screen, R.id.login_phone_input, "87778888");
        tap(screen, R.id.phone_code_get);
        type(screen, R.id.phone_code_input, server.codes.get("87778888"));
        type(screen, R.id.login_password_input, "pw-bound");
        tap(screen, R.id.reg_btn);

        assertEquals("87778888", user.phone);
        assertEquals("pw-bound", user.password);
        // There is still one user, so the phone was bound to the signed-in account rather than
        // used to register a new one.
        assertEquals(1, server.users.size());
        // After binding, the session's login type becomes phone.
        assertEquals(LoginManager.TYPE_PHONE, UserSession.getInstance().getLoginType());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmailIsBoundAndGivenBackToTheCaller() throws Exception {
        BackendServer.User user = signIn();
        AccountSafetyActivity safety = launch(AccountSafetyActivity.class, new Intent(app, AccountSafetyActivity.class));
        // The screen takes taps closer than 0.6 s to the last one as double taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(safety, R.id.activity_account_email);
        // The email bind screen is opened for a result, so its intent comes from the for-result
        // record and is reused in receiveResult below.
        Intent request = shadowOf(safety).getNextStartedActivityForResult().intent;
        EmailBindActivity screen = launch(EmailBindActivity.class, request);
        type(screen, R.id.login_email_input, "fay@mail.test");
        tap(screen, R.id.email_code_get);
        type(screen, R.id.email_code_input, server.codes.get("fay@mail.test"));
        type(screen, R.id.login_password_input, "pw-fay");
        tap(screen, R.id.reg_btn);

        assertEquals("fay@mail.test", user.email);
        assertEquals("pw-fay", user.password);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands the bind screen's result to the safety screen by hand; the session's email is
        // checked right after that delivery.
        shadowOf(safety).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("fay@mail.test", UserSession.getInstance().getEmail());
    }

    @Test
    public void aChangedPasswordSignsTheUserOutToTheLoginScreen() throws Exception {
        BackendServer.User user = signIn();
        user.password = "old-pw";
        UpdatePasswordActivity screen = launch(UpdatePasswordActivity.class, new Intent(app, UpdatePasswordActivity.class));
        type(screen, R.id.login_password_input_old, "old-pw");
        type(screen, R.id.login_password_input_new1, "new-pw");
        type(screen, R.id.login_password_input_new2, "new-pw");
        tap(screen, R.id.ok_btn);
        assertEquals("new-pw", user.password);
        // The server already has the new password, yet the session stays signed in until the
        // confirmation dialog is answered.
        assertTrue("still signed in until the user confirms", UserSession.getInstance().isLoggedIn());

        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        // Taps the dialog view whose text matches the ok3 string, which signs the user out and
        // opens LoginActivity.
        tapText(done.getWindow().getDecorView(), app.getString(R.string.ok3));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertNotNull(startedOf(LoginActivity.class));
        assertTrue(screen.isFinishing());
    }
}
