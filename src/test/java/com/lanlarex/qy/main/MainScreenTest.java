/*
 * Launches the main screen for a signed-in account with a skill and a face picture, then follows
 * the popups it shows: a queued tip, the check-in and its rewards, the bind prompt, the VIP
 * renewal, the avatar request, the greeting notice and the party banner. Backend state is set
 * before launch through server.state and the backend users. Each step is left to run with settle,
 * or by idling the main looper, before the newest dialog is read from ShadowDialog. Taps go to
 * views inside the dialogs, and results are checked through the backend, through Pay or a backend
 * call, or through the screens started.
 */
package com.lanlarex.qy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.base.view.dialog.RegisterRewordDialog;
import com.lanlarex.qy.base.view.dialog.UpdateAppFaceDialog;
import com.lanlarex.qy.live.LiveTestSupport;
import com.lanlarex.qy.base.view.dialog.VipChargeDialog;
import com.lanlarex.qy.login.activity.RegActivity;
import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.me.ProfileUi;

import app.dialog.SignInDialog;
import jc.CouponDialog;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import backend.Pay;

/** The main screen's launch: the popups in their chain. */
public class MainScreenTest extends AppTest {
    /** A signed-in account with a finished profile, as the popups see it. */
    private BackendServer.User account() {
        BackendServer.User me = signIn();
        me.skills.add(1);
        me.appface = server.baseUrl() + "face.png";
        return me;
    }

    @Test
    public void theTipLeadsToTheQueuedCheckInAndItsReward() throws Exception {
        BackendServer.User me = account();
        // With an email set, the check-in goes straight to its reward; the next test leaves it
        // unset and gets the coupon dialog with the bind button instead.
        me.email = "me@example.com";
        List<String[]> tips = server.state("main.tips", java.util.ArrayList::new);
        // Queues one tip on the backend; the test later finds it by its text and taps its OK
        // button.
        tips.add(new String[]{"News", "Parties are open", "OK", "0", ""});
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        settle(1500);
        // The tip is a dialog fragment added under the FindPopupDialog tag.
        DialogFragment tip = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FindPopupDialog");
        assertNotNull(ProfileUi.find(tip.getDialog().getWindow().getDecorView(), "Parties are open"));
        ProfileUi.tapInDialog("OK");
        settle(1500);
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertTrue(signIn instanceof SignInDialog);
        // A new account's streak is 0 days, as the dialog's text shows.
        assertEquals("Your check-in streak is 0 day",
                ((android.widget.TextView) signIn.findViewById(R.id.dialog_signin_day)).getText().toString());
        signIn.findViewById(R.id.dialog_signin_btn).performClick();
        settle(1500);
        assertNotNull(ProfileUi.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "+10 coins"));
        // The reward of 10 coins is shown in the next dialog and credited on the backend.
        assertEquals(10, Pay.coins(server, me.uid));
        // Moves the main looper on by 2 seconds so the next popup in the chain, the registration
        // reward dialog, appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(1000);
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus instanceof RegisterRewordDialog);
        assertNotNull(ProfileUi.find(bonus.getWindow().getDecorView(), "Rose"));
    }

    @Test
    public void aGuestChecksInOnlyAfterBindingAPhone() throws Exception {
        account();
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        settle(1500);
        // The newest dialog after launch is the check-in; with no email on the account, its button
        // brings up the coupon dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_signin_btn).performClick();
        settle(1500);
        Dialog coupon = ShadowDialog.getLatestDialog();
        assertTrue(coupon instanceof CouponDialog);
        // Empties the queue of started screens so the next intent read is the one the bind button
        // starts.
        while (nextStarted() != null) {
            // the main screen's own start-up pages
        }
        coupon.findViewById(R.id.dialog_coupon_bind).performClick();
        Intent bind = nextStarted();
        assertEquals(RegActivity.class.getName(), bind.getComponent().getClassName());
        // The bind button opens the registration screen with the bind flag set.
        assertTrue(bind.getBooleanExtra("bind", false));
    }

    @Test
    public void aVipIsAskedToRenewOnceADay() throws Exception {
        BackendServer.User me = account();
        // Marks this account as a VIP on the backend before launch.
        server.<java.util.Map<Long, Integer>>state("pay.vip", java.util.HashMap::new).put(me.uid, 1);
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof VipChargeDialog));
        // Forgets the dialogs shown so far, so the second launch on the same day must show no
        // renewal dialog of its own.
        ShadowDialog.reset();
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof VipChargeDialog));
    }

    @Test
    public void withoutAnAvatarTheDailyLayerAsksForOne() throws Exception {
        // With the avatar emptied, the daily layer must show the avatar request dialog.
        account().appface = "";
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        settle(1000);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateAppFaceDialog));
    }

    @Test
    public void theSayHelloNoticeGreetsTheChosenHosts() throws Exception {
        BackendServer.User me = account();
        BackendServer.User lily = server.newUser();
        lily.nickname = "Lily";
        lily.sex = 2;
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // Calls the main screen's daily callback directly to bring up the greeting notice.
        main.todayCallBack();
        settle(1000);
        Dialog hello = ShadowDialog.getLatestDialog();
        assertNotNull(ProfileUi.find(hello.getWindow().getDecorView(), "Lily"));
        hello.findViewById(R.id.dialog_signin_btn).performClick();
        settle(1000);
        // After the greeting, the backend's country match list must mark the greeted woman as
        // talked to.
        assertTrue(LiveTestSupport.call(server, me, "/v1-1/match/country", "sid", "all", "page", "1")
                .toString().contains("\"isTalked\":\"1\""));
    }

    @Test
    public void closingTheSayHelloNoticeLeavesALotteryReminder() throws Exception {
        BackendServer.User me = account();
        server.newUser().sex = 2;
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        main.todayCallBack();
        settle(1000);
        Dialog hello = ShadowDialog.getLatestDialog();
        // Closing with the close icon must dismiss the notice and leave a free draw reminder among
        // the official messages.
        hello.findViewById(R.id.imageCloce).performClick();
        settle(1000);
        assertFalse(hello.isShowing());
        com.lanlarex.qy.msg.activity.OfficialMsgActivity notices = launch(com.lanlarex.qy.msg.activity.OfficialMsgActivity.class,
                new Intent(app, com.lanlarex.qy.msg.activity.OfficialMsgActivity.class));
        assertTrue(visibleTexts(notices).toString(), visibleTexts(notices).contains("Your free draw of today is waiting"));
    }

    @Test
    public void anOpenPartyShowsTheGuideBannerThatLeadsIn() throws Exception {
        BackendServer.User owner = server.newUser();
        // Another user opens a party room first, and its id is kept to check the room the banner
        // opens.
        String roomId = LiveTestSupport.call(server, owner, "/live/party/create_room", "roomName", "Welcome party",
                "type", "1").getAsJsonObject("data").get("roomId").getAsString();
        account();
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        settle(1500);
        // The charge tips button must be shown, and its banner must show a picture.
        assertTrue(main.findViewById(R.id.bottom_charge_tips_btn).isShown());
        android.widget.ImageView banner = main.findViewById(R.id.iv_charge_tips_animation_gif);
        assertTrue(ProfileUi.showsPicture(banner));
        banner.performClick();
        settle(1000);
        Intent room = nextStarted();
        // Skips the other screens started before the live room; the room intent must carry the
        // party's id and name.
        while (room != null && !room.getComponent().getClassName().endsWith("LiveRoomActivity")) {
            room = nextStarted();
        }
        assertEquals(roomId, room.getStringExtra("room-id"));
        assertEquals("Welcome party", room.getStringExtra("room-name"));
    }
}
