/*
 * Tests face verification against the fake backend, both through AppfaceAuthClient directly and
 * through its entry and result screens. uploadClip writes a small file to the cache directory,
 * sends it through the client, and stores each callback's payload in passed or failed. The verdict
 * depends on the user's appface: when it is set the reason is 1 and the server sets
 * realpersonverify to 1; when it is absent the reason is 3. Tests then open
 * PersonfaceAuthResultActivity via showResult, start the verify action through AppRouter, or
 * submit again from PersonfaceAuthActivity.
 */
package com.lanlarex.qy.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.bean.http.AppfaceAuthResponse;
import com.lanlarex.qy.me.ProfileUi;
import com.qy.vicq.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.route.AppRouter;
import backend.BackendServer;
import backend.Profile;
import result.AppfaceAuthClient;

/** Face verification: the recorded clip is uploaded and judged, and the result screen shows the verdict. */
public class FaceVerificationTest extends AppTest {
    /**
     * JUnit creates a new test instance for each test method, so both lists start empty in every
     * test.
     */
    private final List<AppfaceAuthResponse.AppfaceAuthData> passed = new ArrayList<>();
    private final List<String> failed = new ArrayList<>();

    /** Uploads a clip the way the recording screen does once its recorder saved one. */
    private void uploadClip() throws Exception {
        File clip = new File(app.getCacheDir(), "face.mp4");
        // The content is only a few fixed bytes; what matters is that the client has a file at the
        // path to upload.
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 102, 116, 121, 112});
        // Callbacks only record what they receive, and the 2000 ms settle lets the upload's answer
        // arrive before a test reads the lists.
        new AppfaceAuthClient(new AppfaceAuthClient.AuthCallback() {
            @Override
            public void onAuthSuccess(AppfaceAuthResponse.AppfaceAuthData data) {
                passed.add(data);
            }

            @Override
            public void onAuthFailure(String msg) {
                failed.add(msg);
            }
        }, "2").loadImage(clip.getPath());
        settle(2000);
    }

    private PersonfaceAuthResultActivity showResult(AppfaceAuthResponse.AppfaceAuthData data) throws Exception {
        // The result screen gets the verdict under "data", with "from" set to "record".
        Intent intent = new Intent(app, PersonfaceAuthResultActivity.class).putExtra("data", data).putExtra("from", "record");
        return launch(PersonfaceAuthResultActivity.class, intent);
    }

    @Test
    public void theVerifyActionOpensThePageTheAccountsStateCallsFor() throws Exception {
        BackendServer.User me = signIn();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(3));
        AppRouter.routeAction(new java.lang.ref.WeakReference<>(app), "appface_auth", "");
        settle(1000);
        Intent entry = nextStarted();
        assertEquals(PersonfaceAuthActivity.class.getName(), entry.getComponent().getClassName());
        // No clip has been uploaded yet, so the entry page opens with realpersoncomplete 0; -1 as
        // the default would expose a missing extra.
        assertEquals(0, entry.getIntExtra("realpersoncomplete", -1));

        // Once the avatar is set and a clip is uploaded, the same action leads to the result
        // screen instead of the entry page.
        me.appface = "http://127.0.0.1/files/face.png";
        uploadClip();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(3));
        AppRouter.routeAction(new java.lang.ref.WeakReference<>(app), "appface_auth", "");
        settle(1000);
        assertEquals(PersonfaceAuthResultActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void clipMatchingTheAvatarVerifiesTheUser() throws Exception {
        BackendServer.User me = signIn();
        me.appface = "http://127.0.0.1/files/face.png";
        uploadClip();
        assertEquals(1, passed.size());
        // Reason 1 is the verdict expected when the clip is checked against a set avatar.
        assertEquals(1, passed.get(0).getReason());
        assertEquals(1, Profile.info(server, me.uid).realpersonverify);
        PersonfaceAuthResultActivity screen = showResult(passed.get(0));
        assertTrue(visibleTexts(screen).contains(app.getString(R.string.appface_verify_success)));
    }

    @Test
    public void entryWithARecordedClipSubmitsItAgain() throws Exception {
        BackendServer.User me = signIn();
        me.appface = "http://127.0.0.1/files/face.png";
        uploadClip();
        // Clearing the flag after the upload ensures that only the resubmission from the entry
        // screen can set it to 1 again.
        Profile.info(server, me.uid).realpersonverify = 0;
        Intent intent = new Intent(app, PersonfaceAuthActivity.class)
                .putExtra("realpersoncomplete", 1).putExtra("realpersonverify", 0);
        PersonfaceAuthActivity entry = launch(PersonfaceAuthActivity.class, intent);
        entry.findViewById(R.id.activity_appface_auth_btn).performClick();
        settle(1500);
        assertTrue(entry.isFinishing());
        Intent next = nextStarted();
        assertEquals(PersonfaceAuthResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, Profile.info(server, me.uid).realpersonverify);
    }

    @Test
    public void clipThatCannotBeUploadedReportsTheNetworkError() throws Exception {
        BackendServer.User me = signIn();
        me.appface = "http://127.0.0.1/files/face.png";
        // the server can't be reached: nothing listens on the API's port
        app.getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE).edit()
                .putString("api_base_url", "http://127.0.0.1:1/").commit();
        uploadClip();
        // The connection failure arrives after an unknown delay, so the test settles in steps of
        // 200 ms, at most 50 of them (10 s), and stops at the first failure.
        for (int i = 0; i < 50 && failed.isEmpty(); i++) {
            settle(200);
        }
        // Exactly one failure message is expected, and it is the app's network-error string.
        assertEquals(List.of(app.getString(R.string.fail_to_net)), failed);
        assertTrue(passed.isEmpty());
        assertEquals(0, Profile.info(server, me.uid).realpersonverify);
    }

    @Test
    public void failedCheckOffersRecordingAgainOrAManualReview() throws Exception {
        BackendServer.User me = signIn();
        // No appface is set in this test, so the server returns reason 3.
        uploadClip();
        assertEquals(3, passed.get(0).getReason());
        PersonfaceAuthResultActivity screen = showResult(passed.get(0));
        List<String> texts = visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains("Set a photo of your face as avatar, then record again"));
        assertTrue(texts.contains(app.getString(R.string.appface_verify_record_again)));
        // Confirming a manual review in the dialog changes realpersonverify to 2, shows the
        // success text and hides the review button.
        screen.findViewById(R.id.appface_auth_result_man_btn).performClick();
        ProfileUi.tapInDialog(app.getString(R.string.appface_verify_commit_btn));
        settle(1500);
        assertEquals(2, Profile.info(server, me.uid).realpersonverify);
        assertTrue(visibleTexts(screen).contains(app.getString(R.string.commit_success)));
        assertFalse(screen.findViewById(R.id.appface_auth_result_man_btn).isShown());
    }
}
