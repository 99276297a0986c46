/*
 * Robolectric tests of the profile screen, both for another user's profile and for the signed-in
 * user's own. Each test signs in, sets up accounts and profile data on the backend server object,
 * and opens the screen through the app's router, either with openProfile or by hand. The checks
 * then cover three things: what the screen shows, which screen it starts next, and what the server
 * recorded afterwards, such as visitors, call rooms and wallet balances. The visit and the buttons
 * shown therefore always belong to the account signed in first.
 */
package com.lanlarex.qy.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.live.LiveTestSupport;
import com.lanlarex.qy.me.ProfileUi;
import com.qy.vicq.R;

import org.junit.Test;

import java.util.List;

import app.route.AppRouter;
import backend.BackendServer;
import backend.Profile;
import session.UserSession;

/** Another user's profile page, and the visit it leaves in their recent visitors. */
public class UserProfileTest extends AppTest {
    /**
     * Goes through AppRouter rather than launching the screen directly, so the router's target is
     * checked as well. The uid is narrowed to int because openUserInfo takes an int, and no avatar
     * URL is passed, unlike the album test. The settle gives the screen's profile requests time to
     * answer before the caller reads its views.
     */
    private UserInfoActivity openProfile(long uid) throws Exception {
        AppRouter.openUserInfo(app, (int) uid, null);
        Intent intent = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        UserInfoActivity screen = launch(UserInfoActivity.class, intent);
        settle(1000);
        return screen;
    }

    @Test
    public void profileShowsTheUserAndCountsTheVisit() throws Exception {
        BackendServer.User me = signIn();
        me.nickname = "Visitor";
        BackendServer.User her = server.newUser();
        her.nickname = "Hanna";
        // The intro is set only on the server's profile info, so it can reach the screen only
        // through the profile request.
        Profile.info(server, her.uid).intro = "Loves jazz";
        UserInfoActivity screen = openProfile(her.uid);
        List<String> texts = visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains("Hanna"));
        assertTrue(texts.toString(), texts.contains("Loves jazz"));
        // Opening the page alone records the signed-in account among her visitors on the server.
        assertTrue(Profile.visitors(server, her.uid).contains(me.uid));

        // Switching the session to her account makes the recent-visitors screen list her visitors,
        // where the earlier viewer shows up under the nickname Visitor.
        UserSession.getInstance().saveLogin((int) her.uid, her.token);
        RecentVisitorsActivity visitors = launch(RecentVisitorsActivity.class, new Intent(app, RecentVisitorsActivity.class));
        assertTrue(visibleTexts(visitors).contains("Visitor"));
    }

    @Test
    public void profilePagesAreTheAvatarThenEachAlbumPhoto() throws Exception {
        signIn();
        BackendServer.User her = server.newUser();
        her.appface = server.baseUrl() + "files/face";
        Profile.info(server, her.uid).photos.addAll(List.of("album/1", "album/2"));
        AppRouter.openUserInfo(app, (int) her.uid, her.appface);
        UserInfoActivity screen = launch(UserInfoActivity.class, nextStarted());
        settle(1000);
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.activity_userinfo_viewpager);
        // Three pages: the avatar first, then one page for each of the two album photos.
        assertEquals(3, pager.getAdapter().getCount());
        // Moving to the second page and settling lets its image request start before its
        // controller is inspected.
        pager.setCurrentItem(1);
        settle(500);
        String second = String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) pager.getChildAt(1)).getController());
        // The album path is resolved against the server's files URL. The trailing comma in the
        // match keeps album/1 from also matching a longer path such as album/10.
        assertTrue("the second page loads the first album photo: " + second, second.contains("uri=" + server.baseUrl() + "files/album/1,"));
    }

    @Test
    public void profilesCallButtonTellsTheCallsPriceFirst() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User her = server.newUser();
        java.util.Map<Long, Integer> prices = server.state("im_price", java.util.HashMap::new);
        // Her call price is stored in the server's im_price state under her uid.
        prices.put(her.uid, 3);
        // The caller gets 100 coins before tapping, so the flow goes on to the price tips.
        backend.Pay.addCoins(server, me.uid, 100);
        // The video button starts the chat screen first, and that chat screen then starts the
        // beauty-settings preview, which awaitStarted waits for.
        openProfile(her.uid).findViewById(R.id.activity_userinfo_video_btn).performClick();
        launch(com.netease.nim.uikit.business.session.activity.P2PDialogMessageActivity.class, nextStarted());
        Intent preview = awaitStarted();
        assertEquals(com.lanlarex.qy.msg.activity.AVChatBeautySettingsActivity.class.getName(), preview.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<com.lanlarex.qy.msg.activity.AVChatBeautySettingsActivity> beauty =
                org.robolectric.Robolectric.buildActivity(com.lanlarex.qy.msg.activity.AVChatBeautySettingsActivity.class, preview).setup();
        settle(1000);
        // Going on from the preview shows the price tips dialog before any call is placed. Its
        // content reads "30" for the price of 3 stored above, and the server still holds no call
        // room.
        beauty.get().findViewById(R.id.to_avchat).performClick();
        settle(500);
        android.app.Dialog tips = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(tips), tips instanceof app.ui.dialog.PriceTipsDialog);
        assertEquals("30", ((android.widget.TextView) tips.findViewById(R.id.dialog_content)).getText().toString());
        assertTrue(backend.Calls.rooms(server).isEmpty());
        // The preview was built with its own controller, so the test must take it down itself.
        beauty.pause().stop().destroy();
    }

    @Test
    public void ownProfileOffersEditingAndLeavesNoVisit() throws Exception {
        BackendServer.User me = signIn();
        UserInfoActivity screen = openProfile(me.uid);
        // On one's own profile the edit icon is shown and the bottom menu is hidden.
        assertTrue(screen.findViewById(R.id.activity_userinfo_edit_icon).isShown());
        assertFalse(screen.findViewById(R.id.activity_userinfo_bottom_menu).isShown());
        // Viewing one's own page leaves no visit on the server.
        assertTrue(Profile.visitors(server, me.uid).isEmpty());
        screen.findViewById(R.id.activity_userinfo_edit_icon).performClick();
        assertEquals(EditUserActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aHostsProfileShowsTheirPartyWithTheirStream() throws Exception {
        signIn();
        BackendServer.User host = server.newUser();
        host.nickname = "Hostess";
        // The host opens a party room through the live API, and the room id is read from the
        // answer's data object.
        String roomId = com.lanlarex.qy.live.LiveTestSupport.call(server, host, "/live/party/create_room",
                "roomName", "Night talk", "type", "1").getAsJsonObject("data").get("roomId").getAsString();
        UserInfoActivity screen = openProfile(host.uid);
        io.agora.rtc.RtcEngine engine = io.agora.vlive.AgoraContext.getInstance().rtcEngine();
        // Opening the host's profile puts the app's RTC engine into the party's channel, whose
        // name is the room id passed through formatPartyId.
        assertEquals(com.lanlarex.qy.live.util.PartyIdFormatter.formatPartyId(roomId), engine.getCurrentChannel());

        // Once the host joins the channel as a remote user, the profile shows the small card view
        // for the stream.
        engine.addTestRemoteUser((int) host.uid);
        settle(500);
        assertTrue(screen.findViewById(R.id.smallCardView).isShown());
    }

    @Test
    public void giftGalleryShowsTheGiftsTheUserReceived() throws Exception {
        signIn();
        BackendServer.User her = server.newUser();
        BackendServer.User fan = server.newUser();
        backend.Pay.addCoins(server, fan.uid, 100);
        // Two sends of the same gift, with 2 and then 1 as the last argument, add up to the single
        // gallery row Rose x3.
        ProfileUi.sendGift(server, fan, her.uid, 1, 2);
        ProfileUi.sendGift(server, fan, her.uid, 1, 1);
        UserInfoActivity screen = openProfile(her.uid);
        screen.findViewById(R.id.activity_userinfo_gift_gallery_entry).performClick();
        GiftGalleryActivity wall = launch(GiftGalleryActivity.class, nextStarted());
        assertTrue(visibleTexts(wall).toString(), visibleTexts(wall).contains("Rose x3"));
        // The row that holds the Rose x3 text must also show the gift's picture in its icon view.
        assertTrue("the gift's picture", ProfileUi.showsPicture(LiveTestSupport.rowOf(ProfileUi.find(wall.getWindow()
                .getDecorView(), "Rose x3")).findViewById(R.id.gift_wall_item_icon)));
        assertTrue(visibleTexts(wall).contains("No.2"));
        // The received gifts also reach her wallet, whose bean balance is 30 after these sends.
        assertEquals(30, backend.Pay.wallet(server, her.uid).bean);
    }
}
