package com.lanlarex.qy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlarex.qy.common.net.HttpRestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import session.UserSession;

/**
 * Base of the app's tests: the backend stand-in runs on a free loopback port and the app's
 * "api_base_url" setting points at it; the permissions the app asks for are allowed, as a user
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer().start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .edit().putString("api_base_url", server.baseUrl())
                .putString("sticker_api_url", server.baseUrl() + "sticker/").commit();
        String[] asked = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** An account on the backend whose session the app holds, as after a login. */
    protected BackendServer.User signIn() {
        BackendServer.User user = server.newUser();
        user.nickname = "Tester";
        user.profileDone = true;
        UserSession.getInstance().saveLogin((int) user.uid, user.token);
        UserSession.getInstance().setUserType(user.userType);
        HttpRestClient.init();
        return user;
    }

    /** Signs in through the phone login screen, as a user does: the session is filled from the account. */
    protected void signInByPhone(BackendServer.User user) throws InterruptedException {
        user.phone = "5550" + user.uid;
        user.password = "pw";
        user.profileDone = true;
        Activity login = launch(com.lanlarex.qy.login.activity.PhoneLoginActivity.class,
                new Intent(app, com.lanlarex.qy.login.activity.PhoneLoginActivity.class));
        ((TextView) login.findViewById(com.qy.vicq.R.id.login_phone_input)).setText(user.phone);
        ((TextView) login.findViewById(com.qy.vicq.R.id.login_password_input)).setText(user.password);
        login.findViewById(com.qy.vicq.R.id.login_btn).performClick();
        settle(1500);
        while (nextStarted() != null) {
            // the main screen the login opened
        }
    }

    /** Starts an activity as the app does (created, started, resumed, visible). */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(1000);
        return activity;
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next screen the app opens, once its HTTP answers have come in (up to 10 s). */
    protected Intent awaitStarted() throws InterruptedException {
        Intent next = nextStarted();
        for (int i = 0; next == null && i < 50; i++) {
            settle(200);
            next = nextStarted();
        }
        return next;
    }

    /** The page the app's web view opens, as it loads it (Robolectric's WebView loads nothing). */
    public static String page(Intent web) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                web.getStringExtra("hall_master_data")).openConnection();
        assertEquals(200, c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the app's HTTP answers have come in (or ms have passed). */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on the activity's screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                texts.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }
}
