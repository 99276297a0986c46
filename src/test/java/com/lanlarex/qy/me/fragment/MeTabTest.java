/*
 * Robolectric tests of the main screen's me tab: the header, the task entry, the menu rows, the
 * host income block, and the visitor and close-friend counts. Each test first prepares the account
 * and related data on the backend server, then opens a fresh MainActivity with openMeTab and taps
 * the tab. Assertions read the tab's views and check the screens its taps start. Calling openMeTab
 * again launches a new MainActivity, which is how the tests see data changed on the server after
 * the first opening.
 */
package com.lanlarex.qy.me.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.login.activity.LoginActivity;
import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.me.ProfileUi;
import com.lanlarex.qy.me.activity.UserInfoActivity;
import com.lanlarex.qy.settings.activity.SettingsActivity;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import backend.BackendServer;
import backend.Profile;
import session.UserSession;

/** The "me" tab of the main screen: the own header and the menu rows. */
public class MeTabTest extends AppTest {
    /**
     * Opens the tab as a sex 1 account.
     */
    private MainActivity openMeTab(BackendServer.User me) throws Exception {
        return openMeTab(me, 1);
    }

    private MainActivity openMeTab(BackendServer.User me, int sex) throws Exception {
        // The sex is written both on the server and in the local session because the tab compares
        // them. The other-sex test changes only the server's value, and the login ends.
        me.sex = sex;
        UserSession.getInstance().setSex(sex);
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.home_my).performClick();
        settle(1500);
        // Drains every intent the main screen started while coming up, so the next nextStarted
        // call returns only what the test's own taps start.
        while (nextStarted() != null) {
            // the main screen's own start-up pages are not this test's concern
        }
        return main;
    }

    @Test
    public void headerShowsTheAccountAndOpensTheOwnProfile() throws Exception {
        BackendServer.User me = signIn();
        me.nickname = "Walter";
        // One visitor is added on the server, so the header's visitor count reads 1.
        Profile.visitors(server, me.uid).add(server.newUser().uid);
        MainActivity main = openMeTab(me);
        assertEquals("Walter", ((TextView) main.findViewById(R.id.my_nickname)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.my_RecentVisitors_text)).getText().toString());
        // Tapping the nickname starts the own profile screen.
        main.findViewById(R.id.my_nickname).performClick();
        Intent started = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void taskEntryAndRedDotsFollowTheAccount() throws Exception {
        BackendServer.User me = signIn();
        MainActivity main = openMeTab(me);
        // For a new account the task entry is shown with its reward text. Among the menu rows, the
        // first row's red dot is visible and the second row's is gone.
        TextView task = main.findViewById(R.id.tv_recev);
        assertEquals(android.view.View.VISIBLE, task.getVisibility());
        assertEquals("Finish your profile to get 50 coins", task.getText().toString());
        RecyclerView rows = main.findViewById(R.id.my_list_view);
        assertEquals(android.view.View.VISIBLE, rows.getChildAt(0).findViewById(R.id.my_item_icon_point).getVisibility());
        assertEquals(android.view.View.GONE, rows.getChildAt(1).findViewById(R.id.my_item_icon_point).getVisibility());

        // With the task reward marked claimed and the push entry preview set to 1 on the server, a
        // newly opened MainActivity hides both the task entry and the first row's dot. Both
        // therefore follow the server's account data.
        Profile.info(server, me.uid).taskRewardClaimed = true;
        Profile.info(server, me.uid).push.put("preview", "1");
        main = openMeTab(me);
        assertEquals(android.view.View.GONE, main.findViewById(R.id.tv_recev).getVisibility());
        rows = main.findViewById(R.id.my_list_view);
        assertEquals(android.view.View.GONE, rows.getChildAt(0).findViewById(R.id.my_item_icon_point).getVisibility());
    }

    @Test
    public void settingsAndHelpRowsOpenTheSettingsAndTheHelpPage() throws Exception {
        BackendServer.User me = signIn();
        MainActivity main = openMeTab(me);
        RecyclerView rows = main.findViewById(R.id.my_list_view);
        // Rows are found by their localized labels, so these tests follow the app's string
        // resources.
        ProfileUi.tapRow(rows, app.getString(R.string.setting));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        ProfileUi.tapRow(rows, app.getString(R.string.help));
        // The help row starts a page whose content, read with page, carries the Help heading.
        assertTrue(page(nextStarted()).contains("<h1>Help</h1>"));
    }

    @Test
    public void aHostsMeTabOpensTheHelpAndIncomePages() throws Exception {
        BackendServer.User me = server.newUser();
        // The account is made a type 2, sex 2 account on the server before the phone sign-in, and
        // openMeTab is given sex 2 to match.
        me.sex = 2;
        me.userType = 2;
        signInByPhone(me);
        MainActivity main = openMeTab(me, 2);
        ProfileUi.tapRow(main.findViewById(R.id.my_list_view), app.getString(R.string.help));
        assertTrue(page(nextStarted()).contains("<h1>Help</h1>"));
        // The income block opens the income page.
        main.findViewById(R.id.my_girl_income_layout).performClick();
        assertTrue(page(nextStarted()).contains("<h1>My income</h1>"));
    }

    @Test
    public void anAccountOfTheOtherSexEndsTheLogin() throws Exception {
        BackendServer.User me = signIn();
        MainActivity main = openMeTab(me);
        // Only the server's sex changes. Tapping the tab again shows the expiry dialog and logs
        // the session out, and the dialog's OK button starts the login screen.
        me.sex = 2;
        main.findViewById(R.id.home_my).performClick();
        settle(1500);
        assertNotNull(ProfileUi.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "登录已过期"));
        assertFalse(UserSession.getInstance().isLoggedIn());
        ProfileUi.tapInDialog(app.getString(R.string.ok3));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void recentVisitorsOpenForAVipAndLeadOthersToTheVipPage() throws Exception {
        BackendServer.User me = server.newUser();
        // A VIP level of 2 for this uid goes into the server's pay.vip state before the sign-in.
        server.<java.util.Map<Long, Integer>>state("pay.vip", java.util.HashMap::new).put(me.uid, 2);
        signInByPhone(me);

        MainActivity main = openMeTab(me);
        // the VIP banner slides through the VIP benefits
        assertTrue(visibleTexts(main).toString(), visibleTexts(main).contains("Auto translation in calls"));
        // With VIP the visitors entry opens the recent-visitors list.
        main.findViewById(R.id.my_RecentVisitors).performClick();
        assertEquals(com.lanlarex.qy.me.activity.RecentVisitorsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After the local vip_show preference is overwritten and the tab is opened again, the same
        // tap starts the VIP page instead.
        UserSession.getInstance().getPreferences().put("vip_show", "");
        main = openMeTab(me);
        main.findViewById(R.id.my_RecentVisitors).performClick();
        assertEquals(com.lanlarex.qy.vip.VipActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aWomansMeTabShowsTodaysIncomeFromTheGiftsReceived() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User fan = server.newUser();
        backend.Pay.addCoins(server, fan.uid, 100);
        // One gift send to her account shows on her tab as today's income of 20, with 0 for
        // yesterday.
        ProfileUi.sendGift(server, fan, me.uid, 1, 2);
        MainActivity main = openMeTab(me, 2);
        assertEquals("20", ((TextView) main.findViewById(R.id.my_girl_income_today2)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.my_girl_income_yesterday2)).getText().toString());
    }

    @Test
    public void closeFriendsCountTheChatsWrittenBothWaysAsTheirListDoes() throws Exception {
        BackendServer.User me = signIn();
        long chatted = server.newUser().uid;
        java.util.Map<Long, java.util.Set<Long>> follows = server.state("follows", java.util.HashMap::new);
        // Two users follow the account and are followed back, but never chat with it.
        for (long followed : new long[]{server.newUser().uid, server.newUser().uid}) {
            follows.computeIfAbsent(me.uid, k -> new java.util.HashSet<>()).add(followed);
            follows.put(followed, new java.util.HashSet<>(java.util.List.of(me.uid)));
        }
        java.util.Map<Long, java.util.Map<Long, Integer>> counts = server.state("im_counts", java.util.HashMap::new);
        // A third user has message counts in both directions, two from the account and one back,
        // plus a current activity time with the account.
        counts.put(me.uid, new java.util.HashMap<>(java.util.Map.of(chatted, 2)));
        counts.put(chatted, new java.util.HashMap<>(java.util.Map.of(me.uid, 1)));
        java.util.Map<Long, java.util.Map<Long, Long>> active = server.state("im_active", java.util.HashMap::new);
        active.put(me.uid, new java.util.HashMap<>(java.util.Map.of(chatted, System.currentTimeMillis())));
        MainActivity main = openMeTab(me);
        // The close-friend count is 1, so only the chat written both ways is counted and the two
        // mutual follows without chats are not.
        assertEquals("1", ((TextView) main.findViewById(R.id.my_close_friend_text)).getText().toString());
    }
}
