/*
 * Robolectric tests of the main screen's find tab, each run against the test's server. Most tests
 * first create other users on the server, then call openFindTab, which signs in, opens the tab and
 * drains the activities the main screen starts by itself, so that a later nextStarted returns only
 * what the test's own taps launched. The level and userType fields must be set before openFindTab
 * because it reads them to choose how to sign in; JUnit makes a new instance for each test, so
 * both start at 0. Cards are looked up by nickname on whichever pager page is current, so showPage
 * must run before card when a test needs a page other than the first one.
 */
package com.lanlarex.qy.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import com.lanlarex.qy.find.adapter.FindPagerAdapter;
import com.lanlarex.qy.live.LiveTestSupport;
import com.lanlarex.qy.live.activity.LiveAndPartyPrepareActivity;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.live.view.PasswordDialog;
import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.main.activity.RankActivity;
import com.lanlarex.qy.me.ProfileUi;
import com.lanlarex.qy.me.activity.UserInfoActivity;
import com.lanlarex.qy.mission.activity.MissionApplyActivity;
import com.lanlarex.qy.pay.activity.PayDialogActivity;
import com.netease.nim.uikit.business.session.activity.P2PDialogMessageActivity;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import backend.Pay;
import session.UserSession;

/** The find tab of the main screen: its pages, the recommended users and the action buttons. */
public class FindTabTest extends AppTest {
    /** Signed in with a finished profile, on the main screen's find tab ("Discover"). */
    private MainActivity openFindTab() throws Exception {
        // A default account goes through signIn; any non-zero level or type needs a new user made
        // first, so those fields are set on the server before signInByPhone reads them.
        BackendServer.User me;
        if (level == 0 && userType == 0) {
            me = signIn();
        } else {
            me = server.newUser();
            me.nickname = "Tester";
            me.level = level;
            if (userType != 0) {
                me.userType = userType;
            }
            signInByPhone(me);
        }
        // Set on the server record before the main screen launches, so its first requests see
        // them; the match test reads this exact appface back from the wait screen's intent.
        me.skills.add(1);
        me.appface = server.baseUrl() + "face.png";
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.home_find).performClick();
        // Lets the tab's requests and page loads finish before the start-up queue is drained.
        settle(2000);
        // Each call pops one started intent, so the loop empties the queue; without it, a later
        // nextStarted could return a page the main screen opened on its own.
        while (nextStarted() != null) {
            // the main screen's own start-up pages
        }
        return main;
    }

    @Test
    public void trendingPageDealsTheWaitingCards() throws Exception {
        BackendServer.User anna = server.newUser();
        anna.nickname = "Anna";
        anna.birthday = "2000-01-01";
        BackendServer.User bea = server.newUser();
        bea.nickname = "Bea";
        bea.birthday = "2000-01-01";
        MainActivity main = openFindTab();
        // Both birthdays fall on the first of January, so the shown age is just the current year
        // minus 2000 on any day of the year; a difference of 25 makes the expected card text "Anna
        // 25", the nickname and age joined by two spaces.
        String age = "  " + (java.time.LocalDate.now().getYear() - 2000);
        assertTrue(visibleTexts(main).toString(), visibleTexts(main).contains("Anna" + age));
        // Neither host was put in a room, so each card's join badge must be hidden.
        for (String host : new String[] {"Anna", "Bea"}) {
            assertEquals(host + ", in no room, has no Live badge", View.GONE,
                    card(main, host + age).findViewById(R.id.tv_join_party_btn).getVisibility());
        }
    }

    @Test
    public void leavingDuringTheFirstLoginWaitLeavesTheAppRunning() throws Exception {
        // Background threads may add to this list while the test reads it, hence the copy-on-write
        // list; the swapped default handler records a crash instead of ending the run, and finally
        // puts the old handler back.
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            signIn();
            // Setting this flag makes the main screen begin its first-login wait when the find tab
            // is opened.
            prefs.PreferenceStore store = prefs.PreferenceStore.open(app, "buvid_file");
            store.put("FIRST_LOGIN_IN_HOME", "1");
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(app, MainActivity.class)).setup();
            main.get().findViewById(R.id.home_find).performClick();
            settle(300);
            // The screen clears the flag when the wait begins, so an empty value shows the wait
            // was under way before the activity is torn down.
            assertEquals("the first-login wait began", "", store.get("FIRST_LOGIN_IN_HOME", ""));
            // The screen is destroyed mid-wait, and the half-second sleep gives delayed work time
            // to fire against it; the crash list must still be empty.
            main.pause().stop().destroy();
            Thread.sleep(500);
            assertEquals(new java.util.ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void callerCallsTheTopWaitingCard() throws Exception {
        BackendServer.User anna = server.newUser();
        anna.nickname = "Anna";
        MainActivity main = openFindTab();
        main.findViewById(R.id.rl_call_button).performClick();
        settle(1500);
        // the call's price is told first (over the new account's start-up popups)
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof app.ui.dialog.PriceTipsDialog).findFirst()
                .get().findViewById(R.id.dialog_btn).performClick();
        settle(1500);
        // Confirming the price makes the app check the call with the server before it opens the
        // call screen.
        assertTrue(server.calls.contains("/social/im/avchat_check"));
        assertEquals(AgoraAVChatActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Taps a tab title of the find tab, as a user does. */
    private static void showPage(MainActivity main, String title) throws Exception {
        // The tab layout is searched for the view showing this title, and that view is tapped.
        LiveTestSupport.findText(main.findViewById(R.id.tablayout), title).performClick();
        settle(1500);
    }

    /** The card with this nickname on the find tab's current page. */
    private static View card(MainActivity main, String nickname) {
        ViewPager pager = main.findViewById(R.id.fragment_find_viewpager);
        // The adapter's fragment for the pager's current item is the page on screen; searching
        // only its view keeps a same-named card on another page from matching.
        View page = ((FindPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
        // rowOf maps the nickname's text view to the card that holds it, whose child views the
        // tests then tap.
        return LiveTestSupport.rowOf(LiveTestSupport.findText(page, nickname));
    }

    @Test
    public void aRecommendedUserOpensTheirProfileAndTakesACall() throws Exception {
        BackendServer.User anna = server.newUser();
        anna.nickname = "Anna";
        MainActivity main = openFindTab();
        showPage(main, "Discover");
        // The avatar opens the profile; the coupon area on the same card opens a message screen.
        card(main, "Anna").findViewById(R.id.fragment_find_item_appface).performClick();
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        card(main, "Anna").findViewById(R.id.coupon_layout).performClick();
        settle(1000);
        assertEquals(P2PDialogMessageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void discoverStillShowsItsUsersWhenTheBannersFail() throws Exception {
        BackendServer.User anna = server.newUser();
        anna.nickname = "Anna";
        // Every banner request fails, so the Discover page must still list users from its own
        // request.
        server.on("/dialog/banner", r -> {
            throw new BackendServer.Failure(0, "no banners");
        });
        MainActivity main = openFindTab();
        showPage(main, "Discover");
        ViewPager pager = main.findViewById(R.id.fragment_find_viewpager);
        View page = ((FindPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
        assertNotNull("Anna's card shows on Discover", LiveTestSupport.findText(page, "Anna"));
    }

    @Test
    public void aLiveRecommendedUserLetsInOnlyWithTheRoomPassword() throws Exception {
        BackendServer.User owner = server.newUser();
        owner.nickname = "Bea";
        // Bea creates a party room and locks it with a password through the server's API, which
        // makes her card a live one on Discover.
        String roomId = LiveTestSupport.call(server, owner, "/live/party/create_room",
                "roomName", "Locked", "type", "1").getAsJsonObject("data").get("roomId").getAsString();
        LiveTestSupport.call(server, owner, "/live/party/setPwd", "roomId", roomId, "pwd", "4321");
        MainActivity main = openFindTab();
        showPage(main, "Discover");
        card(main, "Bea").performClick();
        settle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PasswordDialog && dialog.isShowing());
        // A wrong password must start nothing; the dialog is reopened by tapping the card again,
        // and then the right password is entered.
        LiveTestSupport.find(dialog, EditText.class).setText("1111");
        LiveTestSupport.find(dialog, Button.class).performClick();
        settle(1000);
        assertNull(nextStarted());
        card(main, "Bea").performClick();
        settle(1000);
        dialog = ShadowDialog.getLatestDialog();
        LiveTestSupport.find(dialog, EditText.class).setText("4321");
        LiveTestSupport.find(dialog, Button.class).performClick();
        settle(1000);
        Intent room = nextStarted();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // The started room must carry the id the server returned when the room was created.
        assertEquals(roomId, room.getStringExtra("room-id"));
    }

    @Test
    public void aHostSaysHelloOnceThenWritesTheirOwnMessage() throws Exception {
        BackendServer.User anna = server.newUser();
        anna.nickname = "Anna";
        // Type 2 is set before openFindTab, which reads it at sign-in.
        userType = 2;
        MainActivity main = openFindTab();
        showPage(main, "Discover");
        // Going to Discover and back leaves Trending as the current page, where the hello buttons
        // are then looked up.
        showPage(main, "Trending");
        card(main, "Anna").findViewById(R.id.iv_onekey_send).performClick();
        settle(1000);
        assertEquals("Anna got your hello", ShadowToast.getTextOfLatestToast());
        // A second tap on the same card no longer sends the fixed hello but opens a dialog for
        // writing a message.
        card(main, "Anna").findViewById(R.id.iv_onekey_send).performClick();
        settle(1000);
        View write = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) write.findViewById(R.id.dialog_hi_message_input)).setText("Hi Anna, how are you?");
        write.findViewById(R.id.dialog_hi_message_send).performClick();
        settle(1000);
        assertTrue(server.calls.contains("/message/chat"));
        // Once the message is sent, the card must show its chat-along marker.
        assertEquals(View.VISIBLE, card(main, "Anna").findViewById(R.id.chat_along).getVisibility());
    }

    /** The account's level, which the session takes from it at sign-in (0: signed in plainly). */
    private int level;

    /** The account's type, made so on the stand-in before the sign-in, as the server's operator would (0: as made). */
    private int userType;

    /**
     * Must be called before openFindTab; a non-zero value makes it create the account with this
     * level.
     */
    private void giveLevel(int level) {
        this.level = level;
    }

    @Test
    public void aLevelOneMatchButtonAsksTheServerAndOffersThePayDialogWhenCoinsAreShort() throws Exception {
        giveLevel(1);
        MainActivity main = openFindTab();
        // The server's record for the signed-in uid, kept so coins can be added to it.
        BackendServer.User me = server.users.get((long) UserSession.getInstance().getUid());
        main.findViewById(R.id.rl_main_bottom_match_button).performClick();
        // The account has no coins yet, so the match button must ask for payment.
        settle(1000);
        assertEquals(PayDialogActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With 20 coins the same button starts the wait screen, which gets the face set in
        // openFindTab.
        Pay.addCoins(server, me.uid, 20);
        main.findViewById(R.id.rl_main_bottom_match_button).performClick();
        settle(1000);
        Intent wait = nextStarted();
        assertEquals(MissionApplyActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(me.appface, wait.getStringExtra("appface"));
    }

    @Test
    public void aWaitNoHostAnswersEarnsAFreeMatch() throws Exception {
        // The wait screen plays a raw sound; Robolectric's player needs to be told its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        giveLevel(1);
        MainActivity main = openFindTab();
        long me = UserSession.getInstance().getUid();
        Pay.addCoins(server, me, 20);
        main.findViewById(R.id.rl_main_bottom_match_button).performClick();
        settle(1000);
        // The started intent is driven through its lifecycle by hand, so its timers run on the
        // main looper.
        ActivityController<MissionApplyActivity> wait = Robolectric.buildActivity(MissionApplyActivity.class, nextStarted()).setup();
        assertFalse("an ordinary account waits as a caller", server.calls.contains("/social/GirlMission/ask"));
        // Advancing the main looper by 61 seconds runs the wait's timeout with no host answering,
        // after which the screen finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(wait.get().isFinishing());
        wait.pause().stop().destroy();
        settle(1500);
        // Each shown dialog's view tree is searched for the exact coupon message; one match is
        // enough.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> ProfileUi.find(d.getWindow().getDecorView(),
                "No host was free this time. Here is a free match coupon; you hold 1.") != null));

        // Taking away the 20 coins leaves none, so the next match can only be paid by the coupon.
        Pay.addCoins(server, me, -20);
        main.findViewById(R.id.rl_main_bottom_match_button).performClick();
        settle(1000);
        assertEquals("the coupon pays when the coins are short", MissionApplyActivity.class.getName(),
                nextStarted().getComponent().getClassName());
        // The one coupon is spent, so a third match asks for payment again.
        main.findViewById(R.id.rl_main_bottom_match_button).performClick();
        settle(1000);
        assertEquals(PayDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theRankButtonRanksTheRichestFirst() throws Exception {
        BackendServer.User anna = server.newUser();
        anna.nickname = "Anna";
        BackendServer.User bob = server.newUser();
        bob.nickname = "Bob";
        // Bob, with 90 coins to Anna's 30, must take first place and show his coin total.
        Pay.addCoins(server, anna.uid, 30);
        Pay.addCoins(server, bob.uid, 90);
        MainActivity main = openFindTab();
        main.findViewById(R.id.home_top_pai).performClick();
        RankActivity rank = launch(RankActivity.class, nextStarted());
        assertEquals("Bob", ((TextView) rank.findViewById(R.id.rank_top1_name)).getText().toString());
        assertEquals("90", ((TextView) rank.findViewById(R.id.rank_top1_value)).getText().toString());
        assertEquals("Anna", ((TextView) rank.findViewById(R.id.rank_top2_name)).getText().toString());
    }

    @Test
    public void theActionButtonsFollowTheServersConfig() throws Exception {
        // The button config is shared server state; clearing it and adding one entry of type 3
        // leaves only the party button.
        java.util.List<String[]> buttons = server.state("main.buttons", java.util.ArrayList::new);
        buttons.clear();
        buttons.add(new String[]{"3", "Party night"});
        MainActivity main = openFindTab();
        // With no match entry configured, the match button is not in the layout at all.
        assertNull(main.findViewById(R.id.rl_main_bottom_match_button));
        assertEquals("Party night", ((TextView) main.findViewById(R.id.party_btn_title)).getText().toString());
        main.findViewById(R.id.party_btn).performClick();
        settle(1000);
        assertEquals(LiveAndPartyPrepareActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
