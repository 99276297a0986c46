/*
 * Drives the sign-in screens with typed text and taps to check what they refuse and how long a
 * session lasts, using the LoginScreens helpers and the test backend held in server. Each case
 * checks the toast shown, whether UserSession reports a signed-in user, and which screens were
 * started or which backend paths appear in server.calls. The session case signs in, reads the
 * saved token from the session preferences, and checks the splash screen's next screen before and
 * after logout. The link case fetches the page each WebView loads and looks for its title.
 */
package com.lanlarex.qy.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lanlarex.qy.h5.activity.H5WebViewActivity;
import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.splash.SplashActivity;
import com.qy.vicq.R;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import config.LoginManager;
import session.UserSession;

/** What the sign-in screens refuse, and how long a session lasts. */
public class LoginRulesTest extends LoginScreens {
    @Test
    public void aRefusedSignInShowsTheServersMessageAndStays() throws Exception {
        PhoneCodeLoginActivity byCode = launch(PhoneCodeLoginActivity.class, new Intent(app, PhoneCodeLoginActivity.class));
        type(byCode, R.id.login_phone_input, "90001111");
        tap(byCode, R.id.phone_code_get);
        String sent = server.codes.get("90001111");
        // Picks a code sure to differ from the one sent: if the backend sent 000000 the field gets
        // 111111, otherwise 000000, so the sign-in is refused whatever code was drawn.
        type(byCode, R.id.login_password_input, "000000".equals(sent) ? "111111" : "000000");
        tap(byCode, R.id.login_btn);
        assertEquals("wrong verification code", toast());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(byCode.isFinishing());
        // No screen was started, so a refused sign-in leaves the user on the code screen.
        assertEquals(0, started().size());

        // The password case needs an account whose password is known, so a fresh backend user gets
        // the phone and the right password before the wrong one is typed.
        BackendServer.User user = server.newUser();
        user.phone = "90002222";
        user.password = "right";
        PhoneLoginActivity byPassword = launch(PhoneLoginActivity.class, new Intent(app, PhoneLoginActivity.class));
        type(byPassword, R.id.login_phone_input, "90002222");
        type(byPassword, R.id.login_password_input, "wrong");
        tap(byPassword, R.id.login_btn);
        assertEquals("wrong phone number or password", toast());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(byPassword.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutAskingTheServer() throws Exception {
        // Only the email is typed and the password stays empty, so the screen must refuse locally
        // and the email login path must never appear in the backend's calls.
        EmailLoginActivity email = launch(EmailLoginActivity.class, new Intent(app, EmailLoginActivity.class));
        type(email, R.id.login_phone_input, "ann@mail.test");
        tap(email, R.id.login_btn);
        assertEquals(app.getString(R.string.start_fill_all), toast());
        assertFalse(server.calls.contains("/passport/email_login"));

        // The profile screen is reached only after a sign-in, so one is made first; the empty
        // appface and nickname extras mean neither a photo nor a name is passed in.
        signIn();
        Intent noPhoto = new Intent(app, PerfectDataActivity.class).putExtra("appface", "").putExtra("nickname", "");
        PerfectDataActivity profile = launch(PerfectDataActivity.class, noPhoto);
        type(profile, R.id.activity_perfect_info_nickname_edit, "Dee");
        tap(profile, R.id.activity_perfect_info_ok);
        assertEquals(app.getString(R.string.select_appface_tips), toast());
        // Relaunching with a photo but still no name moves the refusal to the nickname tip, which
        // shows that the photo is checked first.
        profile = launch(PerfectDataActivity.class, new Intent(noPhoto).putExtra("appface", server.baseUrl() + "f.png"));
        tap(profile, R.id.activity_perfect_info_ok);
        assertEquals(app.getString(R.string.select_nickname_tips), toast());
        assertFalse(server.calls.contains("/passport/update"));

        // Confirming with no skill, and later with no person chosen, must show the matching tip
        // and never call that step's backend path.
        SkillSelectActivity skills = launch(SkillSelectActivity.class, new Intent(app, SkillSelectActivity.class));
        tap(skills, R.id.activity_skill_select_ok);
        assertEquals(app.getString(R.string.choose_least_one), toast());
        assertFalse(server.calls.contains("/u/skill/set"));

        AttentionActivity follow = launch(AttentionActivity.class, new Intent(app, AttentionActivity.class));
        tap(follow, R.id.activity_attention_btn_ok);
        assertEquals(app.getString(R.string.please_choose_follow_girl), toast());
        assertFalse(server.calls.contains("/live/fans/batchFollow"));
    }

    @Test
    public void aSessionOutlivesARestartUntilLogout() throws Exception {
        BackendServer.User user = server.newUser();
        user.phone = "90003333";
        user.password = "pw";
        user.profileDone = true;
        PhoneLoginActivity login = launch(PhoneLoginActivity.class, new Intent(app, PhoneLoginActivity.class));
        type(login, R.id.login_phone_input, "90003333");
        type(login, R.id.login_password_input, "pw");
        tap(login, R.id.login_btn);
        // Drains the screens started by the sign-in so that the next intent read after the splash
        // is the splash's own choice.
        started();

        // What a new start of the app reads: the session file, then the splash's choice.
        assertEquals(user.token, app.getSharedPreferences(UserSession.SESSION_FILE, 0).getString("token", ""));
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        // With a token saved, the splash goes on to the main screen.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Logout must empty the session's token, so the next splash start picks the sign-in screen
        // instead.
        LoginManager.getInstance().logout();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals("", UserSession.getInstance().getToken());
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void facebookIsOfferedByTheServerAndACancelledLoginMakesNoCall() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        View facebook = login.findViewById(R.id.login_facebook_btn);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        tap(facebook);
        Intent facebookLogin = shadowOf(login).getNextStartedActivityForResult().intent;
        // Answers the Facebook request with a cancel and no data, then waits briefly for the
        // screen to react.
        shadowOf(login).receiveResult(facebookLogin, Activity.RESULT_CANCELED, null);
        settle(300);

        assertEquals(app.getString(R.string.start_facebook_cancelled), toast());
        // A cancel must not reach the backend's Facebook login path, create a session or close the
        // sign-in screen.
        assertFalse(server.calls.contains("/passport/fb_login"));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void thePrivacyAndLicenceLinksOpenTheirPages() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Drains what the sign-in screen started on launch, so startedOf below only meets pages
        // opened by the link taps.
        started();
        int[] links = {R.id.privacy_policy, R.id.user_agreement};
        String[] titles = {"Privacy Policy", "User Agreement"};
        for (int i = 0; i < links.length; i++) {
            tap(login, links[i]);
            // Each tap starts the web page screen; launching it from that intent lets the test
            // read the URL its WebView loads.
            H5WebViewActivity page = launch(H5WebViewActivity.class, startedOf(H5WebViewActivity.class));
            String url = shadowOf((WebView) page.findViewById(R.id.activity_webview)).getLastLoadedUrl();
            // The loaded URL is fetched over real HTTP: it must answer 200 and its body must
            // contain the title at the same index as the tapped link.
            HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, get.getResponseCode());
            assertTrue(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains(titles[i]));
        }
    }
}
