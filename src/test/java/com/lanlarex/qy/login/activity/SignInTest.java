/*
 * Signs in or registers through each route the login screens offer and checks both sides: the
 * account held by the test backend and the session UserSession reports. Phone and email routes are
 * driven by typing and tapping, with codes read from the backend; the Google and Facebook routes
 * are answered by feeding a made-up result to the activity-for-result request. After each route
 * the test checks the next screen: the full profile screen for a new account, the sex-only one
 * when Google brought a name and photo, or the main screen for a finished profile. Most routes
 * also check that the sign-in screen finishes.
 */
package com.lanlarex.qy.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanlarex.qy.main.activity.MainActivity;
import com.qy.vicq.R;

import org.junit.Test;

import backend.BackendServer;
import config.LoginManager;
import session.UserSession;

/** Each way to sign in or register, from the screen a user reaches it on to the next screen. */
public class SignInTest extends LoginScreens {
    /**
     * The session singleton must be signed in with the backend user's uid and token and with the
     * login type given.
     */
    private static void assertSession(BackendServer.User user, int loginType) {
        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoggedIn());
        assertEquals(user.uid, session.getUid());
        assertEquals(user.token, session.getToken());
        assertEquals(loginType, session.getLoginType());
    }

    @Test
    public void quickStartSignsInTheDevicesAccountAndAsksForTheProfile() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Drains what the sign-in screen started on launch so that startedOf below finds only
        // screens opened by the tap.
        started();
        tap(login, R.id.login_quite_btn);

        // The quick start must create exactly one backend account, tied to a non-empty device id.
        assertEquals(1, server.users.size());
        BackendServer.User user = server.users.values().iterator().next();
        assertFalse(user.deviceId.isEmpty());
        assertSession(user, LoginManager.TYPE_QUICK);
        assertNotNull(startedOf(PerfectDataActivity.class));
        assertTrue(login.isFinishing());

        // The same device signs in to the same account again.
        LoginManager.getInstance().logout();
        // After logout, a second quick start from the same device must reuse that account: the
        // count stays 1 and the session matches the same uid and token.
        login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        tap(login, R.id.login_quite_btn);
        assertEquals(1, server.users.size());
        assertSession(user, LoginManager.TYPE_QUICK);
    }

    @Test
    public void aPhoneAndItsSmsCodeCreateTheAccount() throws Exception {
        PhoneCodeLoginActivity screen = launch(PhoneCodeLoginActivity.class, new Intent(app, PhoneCodeLoginActivity.class));
        type(screen, R.id.login_phone_input, "91234567");
        // Asking for a code stores it on the backend under the phone number, and the test reads it
        // there as a user would read the SMS.
        tap(screen, R.id.phone_code_get);
        String code = server.codes.get("91234567");
        assertNotNull("the server sent a code", code);
        // Once a code is sent the button is disabled, so a second request cannot be made straight
        // away.
        assertFalse("the code button waits", screen.findViewById(R.id.phone_code_get).isEnabled());

        type(screen, R.id.login_password_input, code);
        tap(screen, R.id.login_btn);
        // The account is created by this sign-in, so it is looked up by phone afterwards rather
        // than made beforehand.
        BackendServer.User user = server.findUser("phone", "91234567");
        assertNotNull(user);
        assertSession(user, LoginManager.TYPE_PHONE);
        assertNotNull(startedOf(PerfectDataActivity.class));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPhoneAndPasswordSignInWithAFinishedProfileOpensTheMainScreen() throws Exception {
        BackendServer.User user = server.newUser();
        user.phone = "81112222";
        user.password = "secret1";
        // A finished profile is what sends this sign-in to the main screen instead of the profile
        // screen.
        user.profileDone = true;
        PhoneLoginActivity screen = launch(PhoneLoginActivity.class, new Intent(app, PhoneLoginActivity.class));
        type(screen, R.id.login_phone_input, "81112222");
        type(screen, R.id.login_password_input, "secret1");
        tap(screen, R.id.login_btn);

        assertSession(user, LoginManager.TYPE_PHONE);
        assertNotNull(startedOf(MainActivity.class));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmailAndPasswordSignIn() throws Exception {
        BackendServer.User user = server.newUser();
        user.email = "ann@mail.test";
        user.password = "secret2";
        user.profileDone = true;
        EmailLoginActivity screen = launch(EmailLoginActivity.class, new Intent(app, EmailLoginActivity.class));
        // The email screen takes the email in the field with the phone input's id.
        type(screen, R.id.login_phone_input, "ann@mail.test");
        type(screen, R.id.login_password_input, "secret2");
        tap(screen, R.id.login_btn);

        assertSession(user, LoginManager.TYPE_EMAIL);
        assertNotNull(startedOf(MainActivity.class));
    }

    @Test
    public void anEmailRegistrationFromTheEmailSignInScreen() throws Exception {
        EmailLoginActivity login = launch(EmailLoginActivity.class, new Intent(app, EmailLoginActivity.class));
        // Registration starts from the sign-in screen; the intent it started is launched to get
        // the registration screen.
        tap(login, R.id.login_to_reg_btn);
        EmailRegActivity screen = launch(EmailRegActivity.class, startedOf(EmailRegActivity.class));
        type(screen, R.id.login_email_input, "bo@mail.test");
        tap(screen, R.id.email_code_get);
        type(screen, R.id.email_code_input, server.codes.get("bo@mail.test"));
        type(screen, R.id.login_password_input, "pw-bo");
        tap(screen, R.id.reg_btn);

        BackendServer.User user = server.findUser("email", "bo@mail.test");
        assertNotNull(user);
        // The password typed at registration must be the one stored, and the new account goes on
        // to the profile screen.
        assertEquals("pw-bo", user.password);
        assertSession(user, LoginManager.TYPE_EMAIL);
        assertNotNull(startedOf(PerfectDataActivity.class));
    }

    @Test
    public void aPhoneRegistrationFromThePasswordSignInScreen() throws Exception {
        PhoneLoginActivity login = launch(PhoneLoginActivity.class, new Intent(app, PhoneLoginActivity.class));
        tap(login, R.id.login_to_reg_btn);
        RegActivity screen = launch(RegActivity.class, startedOf(RegActivity.class));
        type(screen, R.id.login_phone_input, "83334444");
        tap(screen, R.id.phone_code_get);
        type(screen, R.id.phone_code_input, server.codes.get("83334444"));
        type(screen, R.id.login_password_input, "pw-reg");
        tap(screen, R.id.reg_btn);

        BackendServer.User user = server.findUser("phone", "83334444");
        assertNotNull(user);
        assertEquals("pw-reg", user.password);
        assertSession(user, LoginManager.TYPE_PHONE);
        assertNotNull(startedOf(PerfectDataActivity.class));
    }

    @Test
    public void theGoogleAccountPickedSignsInAndOnlyTheSexIsAsked() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        started();
        tap(login, R.id.login_google_btn);
        // The Google button starts a request for a result aimed at the Google Play services
        // package, which the test answers itself.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms", picker.getPackage());

        String face = server.baseUrl() + "faces/cy.png";
        // A successful result carries the id, email, display name and photo URL extras that the
        // sign-in screen reads.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("id", "g-4711").putExtra("email", "cy@gmail.test")
                .putExtra("displayName", "Cy").putExtra("photoUrl", face));
        settle(700);

        // That result alone must create one backend account carrying the given email.
        assertEquals(1, server.users.size());
        BackendServer.User user = server.users.values().iterator().next();
        assertEquals("cy@gmail.test", user.email);
        assertSession(user, LoginManager.TYPE_GOOGLE);
        // With a name and photo, only the sex is asked.
        Intent profile = startedOf(Perfect2DataActivity.class);
        assertEquals("Cy", profile.getStringExtra("nickname"));
        assertEquals(face, profile.getStringExtra("appface"));
    }

    @Test
    public void aGoogleSignInCancelledMakesNoCall() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        tap(login, R.id.login_google_btn);
        // A cancel with no data must not reach the backend's Google login path, create a session
        // or close the screen.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_CANCELED, null);
        settle(300);

        assertFalse(server.calls.contains("/passport/google_login"));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theFacebookLoginSignsInItsAccount() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        started();
        tap(login, R.id.login_facebook_btn);
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        // The Facebook request is aimed at the Facebook app package and is answered with a token
        // and a user id.
        assertEquals("com.facebook.katana", facebook.getPackage());
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "fb-token").putExtra("user_id", "fb-77"));
        settle(700);

        assertEquals(1, server.users.size());
        BackendServer.User user = server.users.values().iterator().next();
        assertSession(user, LoginManager.TYPE_FACEBOOK);
        // A Facebook account without a finished profile goes to the full profile screen.
        assertNotNull(startedOf(PerfectDataActivity.class));
        assertTrue(login.isFinishing());
    }
}
