/*
 * Robolectric tests of the match flow. They cover the caller's match screen with its coin checks,
 * the wait screen with its countdown and queue, the history and relations lists, and a woman's
 * video match screen. Each test signs in, opens the main screen, picks a tab and a button, and
 * follows the started intents with launch or an ActivityController; a controller must be paused,
 * stopped and destroyed by the test itself. App time is moved on with later, which runs the main
 * looper's due timers, and results are checked on screen as well as through the server's recorded
 * calls and the status answers other accounts fetch.
 */
package com.lanlarex.qy.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.me.ProfileUi;
import com.lanlarex.qy.find.activity.MyRelevantActivity;
import com.lanlarex.qy.live.LiveTestSupport;
import com.lanlarex.qy.me.activity.UserInfoActivity;
import com.lanlarex.qy.mission.activity.GirlVideoMatchActivity;
import com.lanlarex.qy.mission.activity.MatchActivity;
import com.lanlarex.qy.mission.activity.MissionApplyActivity;
import com.lanlarex.qy.mission.activity.MissionLogsActivity;
import com.lanlarex.qy.pay.activity.PayDialogActivity;
import com.netease.nim.uikit.business.session.activity.P2PDialogMessageActivity;
import com.qy.vicq.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;
import backend.Pay;
import session.UserSession;

/** The match tab: the match screen, the wait for a match, the match history, the host's video match. */
public class MatchTest extends AppTest {
    @Before
    public void mediaPlaysAsOnADevice() {
        // The wait screen plays a raw sound; Robolectric's player needs to be told its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /** From the main screen's match tab to the match screen, as a user taps. */
    private MatchActivity openMatchScreen() throws Exception {
        // The default is a plain signed-in account on the video button.
        return openMatchScreen(0, R.id.fragment_match_video);
    }

    /** The same for an account the stand-in's operator made of this type before the sign-in, by the given button. */
    private MatchActivity openMatchScreen(int userType, int button) throws Exception {
        BackendServer.User me;
        // User type 0 means the plain signIn account. Any other type is set on a new server
        // account before the phone sign-in, so the app sees that type from its first request.
        if (userType == 0) {
            me = signIn();
        } else {
            me = server.newUser();
            me.userType = userType;
            signInByPhone(me);
        }
        me.skills.add(1);
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.home_feed).performClick();
        settle(1000);
        // Drains the intents the main screen started while coming up, so the next nextStarted call
        // returns only what the button below starts.
        while (nextStarted() != null) {
            // the main screen's own start-up pages
        }
        main.findViewById(button).performClick();
        Intent started = nextStarted();
        // Both match buttons start MatchActivity, and the button decides the kind of match. The
        // coin check shows this: the video button asks for 20 coins and the voice button for 10.
        assertEquals(MatchActivity.class.getName(), started.getComponent().getClassName());
        return launch(MatchActivity.class, started);
    }

    @Test
    public void tooFewCoinsOfferThePayDialog() throws Exception {
        MatchActivity match = openMatchScreen();
        match.findViewById(R.id.mission_start_btn).performClick();
        settle(1000);
        // With no coins the start button shows a dialog naming the 20 coins a video match needs,
        // and that dialog's pay button starts the pay screen.
        assertTrue(ProfileUi.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "A match needs 20 coins; you have 0") != null);
        ProfileUi.tapInDialog(app.getString(R.string.pay));
        assertEquals(PayDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theVoiceButtonAsksForAVoiceMatch() throws Exception {
        MatchActivity match = openMatchScreen(0, R.id.fragment_match_voice);
        // The voice match asks for 10 coins, half of the video match's 20.
        match.findViewById(R.id.mission_start_btn).performClick();
        settle(1000);
        assertTrue(ProfileUi.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "A match needs 10 coins; you have 0") != null);
    }

    @Test
    public void theFacesCarouselGoesOnWhenFewerAndThenNoWomenAreOnlineOnReturn() throws Exception {
        // animations off (as in the developer options): each face pops in at once, so a settle ends
        float scale = ValueAnimator.getDurationScale();
        // The old scale is saved first so the finally block can restore it for the tests that
        // follow.
        ValueAnimator.setDurationScale(0f);
        try {
            MatchActivity match = openMatchScreen();
            Instrumentation system = InstrumentationRegistry.getInstrumentation();
            BackendServer.User[] women = {server.newUser(), server.newUser(), server.newUser()};
            // Three rounds with 3, then 1, then 0 of the women online. In each round the first
            // `online` women get sex 2 and the rest sex 1.
            for (int online : new int[] {3, 1, 0}) {
                for (int i = 0; i < women.length; i++) {
                    women[i].sex = i < online ? 2 : 1;
                }
                // back on the screen (a dialog had paused it), it asks again who is online
                int asked = Collections.frequency(server.calls, "/social/mission/");
                system.callActivityOnPause(match);
                system.callActivityOnResume(match);
                // Polls for up to 250 × 20 ms, about five seconds, until the resumed screen has
                // made a new /social/mission/ request beyond the count taken before the pause.
                for (int i = 0; i < 250 && Collections.frequency(server.calls, "/social/mission/") == asked; i++) {
                    Thread.sleep(20);
                }
                // its answer comes in before the screen's next frames, as on a device
                Thread.sleep(300);
                // Two seconds of app time let the carousel take in the new answer before the next
                // round.
                later(2000);
            }
            // After the last round, with no women online, the screen must still be open and its
            // start button shown.
            assertFalse(match.isFinishing());
            assertTrue(match.findViewById(R.id.mission_start_btn).isShown());
        } finally {
            ValueAnimator.setDurationScale(scale);
        }
    }

    @Test
    public void aCallerWaitsWithACountdownAndLeavesTheQueue() throws Exception {
        MatchActivity match = openMatchScreen(1, R.id.fragment_match_video);
        // 50 coins are added after the screen opened, and the start tap then reaches the wait
        // screen instead of the pay dialog.
        Pay.addCoins(server, UserSession.getInstance().getUid(), 50);
        assertEquals(app.getString(R.string.video_chat), ((TextView) match.findViewById(R.id.mission_tab1)).getText().toString());
        match.findViewById(R.id.mission_start_btn).performClick();
        settle(1000);
        ActivityController<MissionApplyActivity> wait = Robolectric.buildActivity(MissionApplyActivity.class, nextStarted()).setup();
        settle(1000);
        // After a second of waiting the countdown shows a value from 50 to 59 seconds.
        assertTrue(((TextView) wait.get().findViewById(R.id.tv_countdown)).getText().toString().matches("5[0-9]s"));
        assertEquals("0 hosts are waiting for a match", ((TextView) wait.get().findViewById(R.id.tv_PromptText)).getText().toString());
        // A status request by another account counts this caller as waiting, onlinenum 1, and the
        // same request after leaving reads 0. Leaving therefore takes the caller out of the queue.
        assertTrue(LiveTestSupport.call(server, server.newUser(), "/live/videopa/status").toString().contains("\"onlinenum\":\"1\""));
        leave(wait);
        assertTrue(LiveTestSupport.call(server, server.newUser(), "/live/videopa/status").toString().contains("\"onlinenum\":\"0\""));
    }

    /** Leaves the wait screen by the back key: it finishes, and Android pauses and ends it. */
    private static void leave(ActivityController<MissionApplyActivity> wait) throws Exception {
        // onBackPressed only finishes the activity. The controller then takes it through pause,
        // stop and destroy, so whatever runs on those steps happens before the settle.
        wait.get().onBackPressed();
        assertTrue(wait.get().isFinishing());
        wait.pause().stop().destroy();
        settle(1000);
    }

    /** Lets the app's timers run for ms (the heartbeats, the status polls), as time passes. */
    private static void later(long ms) throws Exception {
        // idleFor moves the main looper's clock on by ms and runs each task that falls due within
        // that time. settle then gives the requests those tasks made time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle(1000);
    }

    @Test
    public void aWaitingHostIsMatchedAndFindsTheCallerInTheirHistoryAndRelations() throws Exception {
        BackendServer.User me = server.newUser();
        // A type 2 host account, made before the phone sign-in.
        me.userType = 2;
        signInByPhone(me);
        me.skills.add(1);
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.home_find).performClick();
        settle(1500);
        while (nextStarted() != null) {
            // the main screen's own start-up pages
        }
        // On the find tab the bottom match button starts the wait screen, which is built with a
        // controller so the test can take it down later.
        main.findViewById(R.id.rl_main_bottom_match_button).performClick();
        ActivityController<MissionApplyActivity> wait = Robolectric.buildActivity(MissionApplyActivity.class, nextStarted()).setup();
        // A second of app time is enough for the wait screen to make its GirlMission tick call.
        later(1000);
        assertTrue(server.calls.contains("/social/GirlMission/tick"));
        BackendServer.User tom = server.newUser();
        tom.nickname = "Tom";
        Pay.addCoins(server, tom.uid, 50);
        // Tom, with 50 coins, asks for a type 3 match while the host waits and gets result 1.
        assertEquals(1, LiveTestSupport.call(server, tom, "/social/mission/ask", "type", "3").get("result").getAsInt());
        leave(wait);
        assertTrue(server.calls.contains("/social/GirlMission/leave"));
        // After the host leaves, Tom's match logs still hold the host's uid.
        assertTrue(LiveTestSupport.call(server, tom, "/social/mission/logs").toString().contains("\"uid\":" + UserSession.getInstance().getUid()));

        main.findViewById(R.id.home_feed).performClick();
        settle(1000);
        // Back on the match tab, the history lists Tom, and the button on his row starts a chat.
        main.findViewById(R.id.fragment_match_history).performClick();
        MissionLogsActivity logs = launch(MissionLogsActivity.class, nextStarted());
        assertTrue(visibleTexts(logs).contains("Tom"));
        logs.findViewById(R.id.mission_logs_item_btn).performClick();
        assertEquals(P2PDialogMessageActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The relations list also holds Tom, and tapping his row starts his profile screen.
        main.findViewById(R.id.fragment_match_relevant).performClick();
        MyRelevantActivity relevant = launch(MyRelevantActivity.class, nextStarted());
        LiveTestSupport.rowOf(LiveTestSupport.findText(relevant.getWindow().getDecorView(), "Tom")).performClick();
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
    }

    /** A woman's account, from the main screen's match tab to her video match screen. */
    private GirlVideoMatchActivity openHostMatchScreen() throws Exception {
        BackendServer.User me = signIn();
        me.skills.add(1);
        // With sex 2 set on both the server and the session, the video button starts
        // GirlVideoMatchActivity, as the launch below expects.
        me.appface = "http://127.0.0.1/face.png";
        me.sex = 2;
        UserSession.getInstance().setSex(2);
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.home_feed).performClick();
        settle(1000);
        while (nextStarted() != null) {
            // the main screen's own start-up pages
        }
        main.findViewById(R.id.fragment_match_video).performClick();
        return launch(GirlVideoMatchActivity.class, nextStarted());
    }

    @Test
    public void theHostsMatchHelpOpensTheMatchTips() throws Exception {
        openHostMatchScreen().findViewById(R.id.activity_girl_video_match_help).performClick();
        assertTrue(page(nextStarted()).contains("<h1>Match tips</h1>"));
    }

    @Test
    public void aHostGoesLiveForTheVideoMatchAndSeesWhoWaits() throws Exception {
        GirlVideoMatchActivity host = openHostMatchScreen();
        BackendServer.User tom = server.newUser();
        Pay.addCoins(server, tom.uid, 50);
        // Tom asks for a type 4 match, and five seconds of app time let the host screen's refresh
        // count him as online.
        LiveTestSupport.call(server, tom, "/social/mission/ask", "type", "4");
        later(5000);
        assertEquals("1", ((TextView) host.findViewById(R.id.activity_girl_video_match_online)).getText().toString());
        // Once she goes live and five more seconds pass, Tom has moved from the online count to
        // the chat count.
        host.findViewById(R.id.activity_girl_video_match_start).performClick();
        settle(1000);
        later(5000);
        assertEquals("1", ((TextView) host.findViewById(R.id.activity_girl_video_match_chatnum)).getText().toString());
        assertEquals("0", ((TextView) host.findViewById(R.id.activity_girl_video_match_online)).getText().toString());
    }
}
