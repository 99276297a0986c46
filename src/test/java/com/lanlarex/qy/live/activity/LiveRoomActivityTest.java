/*
 * Robolectric tests of LiveRoomActivity with other people simulated in three ways. They act
 * directly on the backend through LiveTestSupport.call. They join the room's RTM channel as extra
 * RtmMessageManager members, built by member(). Or actAs switches the app's own session to them,
 * so the next clicks go out with their token. Every LiveRoomActivity started through the
 * overridden launch is recorded in opened and cleaned up by leaveRooms after each test. Tests that
 * host two rooms, or a room and a viewer, run both screens in this one process and switch the
 * session between the steps.
 */
package com.lanlarex.qy.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.live.LiveTestSupport;
import com.lanlarex.qy.me.ProfileUi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import com.qy.vicq.R;
import io.agora.vlive.agora.rtm.RtmMessageListener;
import io.agora.vlive.agora.rtm.RtmMessageManager;
import io.agora.vlive.agora.rtm.model.ChatMessage;

/** Entering a room from the list, its chat over RTM, leaving it. */
public class LiveRoomActivityTest extends AppTest {
    /**
     * Every room screen this test class launched, in launch order, for leaveRooms to clean up.
     */
    private final java.util.List<LiveRoomActivity> opened = new java.util.ArrayList<>();

    @Override
    protected <T extends android.app.Activity> T launch(Class<T> type, Intent intent) throws InterruptedException {
        // Only LiveRoomActivity instances are recorded; the other activities pass straight
        // through.
        T activity = super.launch(type, intent);
        if (activity instanceof LiveRoomActivity) opened.add((LiveRoomActivity) activity);
        return activity;
    }

    /** The rooms' RTM channels are process-wide: screens of a test leave them. */
    @org.junit.After
    public void leaveRooms() {
        // Runs for each recorded room, including those a test already finished or left through the
        // exit dialog.
        for (LiveRoomActivity room : opened) room.cleanupLive(true);
    }

    /** The intent RoomListFragment.enterLiveRoom builds for a room of another user. */
    private static Intent roomIntent(android.content.Context c, String roomId, String name, int type) {
        // The keys must be the ones LiveRoomActivity reads. is-room-owner false makes the
        // signed-in user a viewer.
        Intent intent = new Intent(c, LiveRoomActivity.class);
        intent.putExtra("is-room-owner", false);
        intent.putExtra("room-name", name);
        intent.putExtra("room-id", roomId);
        intent.putExtra("room-type", type);
        return intent;
    }

    private boolean inRoom(BackendServer.User viewer, BackendServer.User owner, String roomId) throws Exception {
        // The user list is asked with the owner's token, and data is a JSON array of users.
        JsonArray users = LiveTestSupport.call(server, owner, "/live/party/user_list", "roomId", roomId)
                .getAsJsonArray("data");
        for (JsonElement u : users) {
            // Uids are compared as longs. An empty list returns false, as does a list without the
            // viewer.
            if (u.getAsJsonObject().get("uid").getAsLong() == viewer.uid) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(android.app.Activity a, String text) {
        // Unlike visibleTexts(...).contains, this matches part of a text, so a shown line "Carol:
        // hello everyone" also matches inside a longer message row.
        return visibleTexts(a).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void enteringAPartyRoomJoinsItShowsChatAndLeavingLeavesIt() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User owner = server.newUser();
        owner.nickname = "Carol";
        String roomId = LiveTestSupport.call(server, owner, "/live/party/create_room",
                "roomName", "Friday party", "type", "1").getAsJsonObject("data").get("roomId").getAsString();

        // Type 1 makes this a party room, matching the type it was created with.
        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, roomId, "Friday party", 1));
        settle(800);
        assertTrue("the server counts the viewer in the room", inRoom(me, owner, roomId));
        assertTrue("the owner is shown: " + visibleTexts(room), visibleTexts(room).contains("Carol"));
        // the audience row keeps its touches from the room's own gestures
        assertTrue(room.findViewById(com.qy.vicq.R.id.user_list) instanceof com.lanlarex.qy.live.view.DisallowRecyclerView);
        // The welcome line is taken from the app's own string resource, so the check follows any
        // translation.
        assertTrue("the party welcome is in the room messages: " + visibleTexts(room),
                shows(room, room.getString(com.qy.vicq.R.string.party_welcome_msg_party)));

        // The owner, on another phone, writes in the room's RTM channel.
        java.util.List<String> ownerHeard = new java.util.ArrayList<>();
        // The owner joins the same channel as a second member, and the lines they hear are
        // collected in ownerHeard.
        RtmMessageManager ownerRtm = member(room, owner, roomId, ownerHeard);
        ChatMessage.ChatMessageData chat = new ChatMessage.ChatMessageData();
        chat.fromUserId = String.valueOf(owner.uid);
        chat.fromUserName = "Carol";
        chat.message = "hello everyone";
        // send must report true; the sender id is the owner's uid as a string.
        assertTrue(ownerRtm.send(RtmMessageManager.CMD_CHAT, chat.fromUserId, null, 0, chat));
        settle(500);
        assertTrue("the chat line shows in the room: " + visibleTexts(room),
                shows(room, "Carol: hello everyone"));

        // The hint opens an input AlertDialog. Its EditText takes the line, and its positive
        // button sends it.
        room.findViewById(com.qy.vicq.R.id.live_bottom_message_input_hint).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        LiveTestSupport.find(input, android.widget.EditText.class).setText("hi Carol");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        // The list holds only the viewer's line, so the owner's own earlier message must not reach
        // the owner's listener.
        assertEquals("the owner gets the viewer's line", java.util.Arrays.asList("hi Carol"), ownerHeard);
        assertTrue("the viewer sees their own line", shows(room, "hi Carol"));

        room.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(800);
        // Confirming the exit both finishes the screen and removes the viewer from the server's
        // user list.
        assertTrue("leaving closes the screen", room.isFinishing());
        assertFalse("the server no longer counts the viewer", inRoom(me, owner, roomId));
        // This RTM member is not a room screen, so leaveRooms does not cover it and it must leave
        // here.
        ownerRtm.leave();
    }

    /** Another member of the room's RTM channel, as the app on another phone joins it. */
    private RtmMessageManager member(LiveRoomActivity room, BackendServer.User u, String roomId) {
        // Same member, with its heard lines thrown away.
        return member(room, u, roomId, new java.util.ArrayList<>());
    }

    /** The member's chat lines received go to heard. */
    private RtmMessageManager member(LiveRoomActivity room, BackendServer.User u, String roomId,
                                     java.util.List<String> heard) {
        // The listener is a dynamic proxy that records only two callbacks by method name.
        RtmMessageManager rtm = new RtmMessageManager(
                (RtmMessageListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {RtmMessageListener.class}, (p, m, a) -> {
                            if (m.getName().equals("onRtmChannelMessageReceived")) {
                                // Chat text is taken from the second argument, and a gift's name
                                // from the first.
                                heard.add(((ChatMessage.ChatMessageData) a[1]).message);
                            } else if (m.getName().equals("onRtmGiftMessage")) {
                                heard.add(((io.agora.vlive.agora.rtm.model.GiftMessage.GiftMessageData) a[0]).giftName);
                            }
                            // Every other callback is answered with null and ignored.
                            return null;
                        }));
        // The channel name is "room_" followed by the room id, so room 12 is "room_12". The app id
        // comes from the same resource the app uses.
        rtm.join(app, room.getString(com.qy.vicq.R.string.live_agora_app_id), String.valueOf(u.uid), "room_" + roomId);
        return rtm;
    }

    @Test
    public void giftsAndAPkSentInTheRoomChannelShowInTheRoom() throws Exception {
        signIn();
        BackendServer.User owner = server.newUser();
        owner.nickname = "Dave";
        String roomId = LiveTestSupport.call(server, owner, "/live/party/create_room",
                "roomName", "Dave live", "type", "2").getAsJsonObject("data").get("roomId").getAsString();
        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, roomId, "Dave live", 2));
        // Dave joins as a member so the gift and PK messages come from a second party in the
        // room's channel.
        RtmMessageManager dave = member(room, owner, roomId);

        io.agora.vlive.agora.rtm.model.GiftMessage.GiftMessageData gift =
                new io.agora.vlive.agora.rtm.model.GiftMessage.GiftMessageData();
        // The sender "555" is not a server user; the message line shows only fromName.
        gift.from = "555";
        gift.fromName = "Erin";
        gift.to = String.valueOf(owner.uid);
        gift.toName = "Dave";
        gift.giftId = 7;
        gift.giftName = "Rose";
        gift.count = 3;
        dave.send(RtmMessageManager.CMD_GIFT, gift.from, null, 0, gift);
        settle(300);
        // The expected line is "fromName: sent giftName x" plus the count, here "Erin: sent Rose
        // x3".
        assertTrue("the gift shows in the messages: " + visibleTexts(room), shows(room, "Erin: sent Rose x3"));

        io.agora.vlive.agora.rtm.model.PKInfoMessage.PKInfo pk = new io.agora.vlive.agora.rtm.model.PKInfoMessage.PKInfo();
        pk.pkUser1 = new io.agora.vlive.agora.rtm.model.PKInfoMessage.PKUser();
        pk.pkUser1.nickname = "Dave";
        pk.pkUser1.score = 30;
        pk.pkUser2 = new io.agora.vlive.agora.rtm.model.PKInfoMessage.PKUser();
        pk.pkUser2.nickname = "Fay";
        pk.pkUser2.score = 12;
        pk.timeLeft = 300;
        pk.timeLeftStatus = 1;
        // The bar reads user1's nickname and score, two spaces, "VS", two spaces, then user2's
        // score and nickname: "Dave 30  VS  12 Fay".
        dave.send(RtmMessageManager.CMD_PK_INFO, String.valueOf(owner.uid), null, 0, pk);
        settle(300);
        assertTrue("the PK bar shows both sides: " + visibleTexts(room), shows(room, "Dave 30  VS  12 Fay"));

        // The same PK info, with timeLeftStatus 0, is sent as the result and must remove the bar.
        pk.timeLeftStatus = 0;
        dave.send(RtmMessageManager.CMD_PK_RESULT, String.valueOf(owner.uid), null, 0, pk);
        settle(300);
        assertFalse("the PK bar goes when the PK ends", shows(room, "VS"));
        dave.leave();
        // leaveRooms still cleans this finished room after the test.
        room.finish();
    }

    @Test
    public void aGiftFromTheRoomsPanelIsPaidShownAnimatedAndReachesTheOwner() throws Exception {
        BackendServer.User me = signIn();
        // 600 coins pay for one 500-coin Sports car and leave 100.
        backend.Pay.addCoins(server, me.uid, 600);
        launch(com.lanlarex.qy.main.activity.MainActivity.class, new Intent(app, com.lanlarex.qy.main.activity.MainActivity.class));
        BackendServer.User owner = server.newUser();
        owner.nickname = "Hank";
        String roomId = LiveTestSupport.call(server, owner, "/live/party/create_room",
                "roomName", "Hank live", "type", "2").getAsJsonObject("data").get("roomId").getAsString();
        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, roomId, "Hank live", 2));
        java.util.List<String> ownerHeard = new java.util.ArrayList<>();
        RtmMessageManager hank = member(room, owner, roomId, ownerHeard);

        room.findViewById(com.qy.vicq.R.id.live_bottom_btn_gift).performClick();
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        android.widget.TextView balance = panel.findViewById(com.qy.vicq.R.id.gift_dialog_coin);
        settle(500);
        // The balance is read after settle(500), once the panel has loaded the coins.
        assertEquals("the panel shows the user's coins", "600", balance.getText().toString());
        // A gift's label is its name and price, and findText needs the exact text "Sports car
        // 500".
        LiveTestSupport.findText(panel.getWindow().getDecorView(), "Sports car 500").performClick();
        panel.findViewById(com.qy.vicq.R.id.gift_dialog_send).performClick();
        settle(1000);
        // 600 - 500 = 100, shown in the panel that is still open.
        assertEquals("the open panel shows the coins left", "100", balance.getText().toString());
        assertTrue("the gift shows in the messages: " + visibleTexts(room), shows(room, "Tester: sent Sports car x1"));
        assertEquals(java.util.Arrays.asList("Sports car"), ownerHeard);
        assertEquals(100, backend.Pay.coins(server, me.uid));
        // The owner's bean is 500, the full price of the gift.
        assertEquals(500, backend.Pay.wallet(server, owner.uid).bean);
        assertTrue("the big-gift panel plays the gift's animation",
                ((com.opensource.svgaplayer.SVGAImageView) room.findViewById(com.qy.vicq.R.id.room_gift_svga_image)).isAnimating());
        hank.leave();
        room.finish();
    }

    /** Switches the app's session to u, as if the next steps happened on u's phone. */
    private static void actAs(BackendServer.User u) {
        // The uid is saved as an int together with the token. HttpRestClient is initialised again
        // only after the new login is saved.
        session.UserSession.getInstance().saveLogin((int) u.uid, u.token);
        com.lanlarex.qy.common.net.HttpRestClient.init();
    }

    @Test
    public void aSeatRequestTheOwnerAcceptsPutsTheViewerOnASeat() throws Exception {
        BackendServer.User owner = server.newUser();
        owner.nickname = "Gina";
        // The owner's room opens under the owner's session before signIn. Its id is read from the
        // type-1 list, where it is the only room.
        LiveRoomActivity hosting = hostRoom(owner, "Seats", 1);
        String roomId = LiveTestSupport.call(server, owner, "/live/party/room_list", "type", "1")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("roomId").getAsString();

        BackendServer.User me = signIn();
        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, roomId, "Seats", 1));
        // The owner's screen names a seat's user from its audience list, which the viewer's arrival
        // notice (sent half a second in) reloads: the owner sees the viewer before the request.
        for (int i = 0; i < 50 && hosting.audienceList.stream().noneMatch(a -> String.valueOf(me.uid).equals(a.userId)); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            settle(100);
        }
        // join_btn first asks for confirmation, and its positive button sends the seat request.
        room.findViewById(com.qy.vicq.R.id.join_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
        // Both screens share this process, so the newest dialog is now the owner's request prompt.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the owner is asked", ask.isShowing());

        // The session is the owner's before the accept, so the accept goes out with the owner's
        // token.
        actAs(owner);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(800);
        JsonArray seats = LiveTestSupport.call(server, owner, "/live/party/get_room", "roomId", roomId)
                .getAsJsonObject("data").getAsJsonArray("coVideoSeats");
        // The viewer must be on the first of the room's co-video seats.
        assertEquals("the server seats the viewer", String.valueOf(me.uid),
                seats.get(0).getAsJsonObject().getAsJsonObject("user").get("userId").getAsString());
        // Once seated, the viewer's join button shows the party_unjoin text.
        assertEquals("the viewer's screen knows it is on a seat", room.getString(com.qy.vicq.R.string.party_unjoin),
                ((android.widget.TextView) room.findViewById(com.qy.vicq.R.id.join_btn)).getText().toString());
        assertTrue("the seat shows the viewer: " + visibleTexts(room), visibleTexts(room).contains("Tester"));
    }

    /** u opens a room on their phone, as the prepare screens do. */
    private LiveRoomActivity hostRoom(BackendServer.User u, String name, int type) throws InterruptedException {
        // The session is switched before launch, so the room is created as u's.
        actAs(u);
        Intent create = new Intent(app, LiveRoomActivity.class);
        create.putExtra("is-room-owner", true);
        // is-room-owner and create-room are both true, as the prepare screens set them.
        create.putExtra("create-room", true);
        create.putExtra("room-name", name);
        create.putExtra("room-type", type);
        return launch(LiveRoomActivity.class, create);
    }

    private static android.view.View inSheet(String text) throws InterruptedException {
        // The wait lets the sheet open before the newest dialog is read. The text must be shown in
        // it, or findText gives null and rowOf fails.
        settle(300);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        return LiveTestSupport.rowOf(LiveTestSupport.findText(sheet.getWindow().getDecorView(), text));
    }

    @Test
    public void theOwnerRenamesTheRoomWithTheEditTool() throws Exception {
        BackendServer.User owner = server.newUser();
        LiveRoomActivity room = hostRoom(owner, "Old name", 1);
        // The more button opens the tool sheet; the edit tool is chosen by its label's row and
        // then its icon.
        room.findViewById(R.id.live_bottom_btn_more).performClick();
        inSheet(room.getString(R.string.party_tool_edit)).findViewById(R.id.live_room_action_sheet_tool_item_icon).performClick();
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        // name_text is clicked before name_edit gets the new name, and save_btn sends it.
        edit.findViewById(R.id.name_text).performClick();
        ((android.widget.EditText) edit.findViewById(R.id.name_edit)).setText("New name");
        edit.findViewById(R.id.save_btn).performClick();
        settle(500);
        assertEquals("the server keeps the new name", "New name", LiveTestSupport.call(server, owner,
                "/live/party/room_list", "type", "1").getAsJsonObject("data").getAsJsonArray("list").get(0)
                .getAsJsonObject().get("roomName").getAsString());
    }

    @Test
    public void aHostInvitesAnotherFromTheHostListWhoRefusesThenAcceptsAndBothShowThePk() throws Exception {
        // The server keeps the PK phases in shared state as pairs of numbers. Both rooms later
        // show "Phase 2", the first number of the first pair.
        java.util.List<int[]> phases = server.state("live.pkPhases", java.util.ArrayList::new);
        phases.add(new int[] {2, 60});
        phases.add(new int[] {5, 60});
        BackendServer.User me = signIn();
        // The main screen loads the PK phases at the start.
        launch(com.lanlarex.qy.main.activity.MainActivity.class, null);
        settle(1000);
        BackendServer.User bea = server.newUser();
        bea.nickname = "Bea";
        // Bea's room opens first and the test user's last, which leaves the session as me.
        LiveRoomActivity beaRoom = hostRoom(bea, "Bea live", 2);
        LiveRoomActivity mine = hostRoom(me, "My live", 2);

        // The same invite runs twice: Bea refuses the first time and accepts the second.
        for (int answer : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            mine.findViewById(R.id.pk_btn).performClick();
            settle(800);
            // The PK sheet lists other hosts. The row with "Bea" holds the invite button.
            inSheet("Bea").findViewById(R.id.invite_btn).performClick();
            settle(500);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue("Bea is asked", ask.isShowing());
            // Bea's session answers the prompt, and the session goes back to me for the checks and
            // the next round.
            actAs(bea);
            ask.getButton(answer).performClick();
            settle(800);
            actAs(me);
            if (answer == DialogInterface.BUTTON_NEGATIVE) {
                // Only the refusal round checks the toast, whose text must end with "rejected the
                // PK".
                assertTrue("the inviter hears the refusal: " + ShadowToast.getTextOfLatestToast(),
                        ShadowToast.getTextOfLatestToast().endsWith("rejected the PK"));
            }
        }
        settle(1500);
        for (LiveRoomActivity room : new LiveRoomActivity[] {beaRoom, mine}) {
            // The inviter is user1 and Bea user2, both at 0 with no gifts sent.
            assertTrue("the PK bar shows both hosts: " + visibleTexts(room), shows(room, "Tester 0  VS  0 Bea"));
            assertTrue("the phase is the server's: " + visibleTexts(room), shows(room, "Phase 2"));
        }
    }

    /** Two other hosts open live rooms and start a PK (a invites, b accepts); their room ids. */
    private String[] pk(BackendServer.User a, BackendServer.User b) throws Exception {
        // Both hosts create live rooms named after their nicknames. The invite from rooms[0] to
        // rooms[1] must come before b's accept on rooms[1].
        String[] rooms = new String[2];
        BackendServer.User[] hosts = {a, b};
        for (int i = 0; i < 2; i++) {
            rooms[i] = LiveTestSupport.call(server, hosts[i], "/live/party/create_room", "roomName", hosts[i].nickname,
                    "type", "2").getAsJsonObject("data").get("roomId").getAsString();
        }
        LiveTestSupport.call(server, a, "/live/pk/invite", "roomId", rooms[0], "inviteRoomId", rooms[1]);
        LiveTestSupport.call(server, b, "/live/pk/accept", "roomId", rooms[1]);
        return rooms;
    }

    private BackendServer.User host(String nickname) {
        // The nickname is set on the server user, and pk() also uses it as the room name.
        BackendServer.User u = server.newUser();
        u.nickname = nickname;
        return u;
    }

    @Test
    public void giftsToAHostSinceThePkBeganAddToTheirSide() throws Exception {
        signIn();
        // The main screen loads the PK phases at the start.
        launch(com.lanlarex.qy.main.activity.MainActivity.class, null);
        BackendServer.User ann = host("Ann");
        BackendServer.User carl = host("Carl");
        backend.Pay.addCoins(server, carl.uid, 1000);
        // This gift to Ann comes before the PK and must not add to her side.
        ProfileUi.sendGift(server, carl, ann.uid, 1, 1);
        Thread.sleep(5); // the PK begins in a later millisecond than this gift
        String[] rooms = pk(ann, host("Ben"));
        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, rooms[0], "Ann", 2));
        // Ann's side starts at 0, so the earlier gift is not counted.
        assertTrue("the PK bar shows both hosts: " + visibleTexts(room), shows(room, "Ann 0  VS  0 Ben"));

        // Carl sends Ann a gift on his phone, whose app tells the room.
        ProfileUi.sendGift(server, carl, ann.uid, 101, 1);
        RtmMessageManager carlRtm = member(room, carl, rooms[0]);
        io.agora.vlive.agora.rtm.model.GiftMessage.GiftMessageData gift =
                new io.agora.vlive.agora.rtm.model.GiftMessage.GiftMessageData();
        gift.from = String.valueOf(carl.uid);
        gift.fromName = "Carl";
        gift.to = String.valueOf(ann.uid);
        gift.giftId = 101;
        gift.count = 1;
        carlRtm.send(RtmMessageManager.CMD_GIFT, gift.from, null, 0, gift);
        settle(300);
        // After the RTM message, the main looper is idled a full second before the bar is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        settle(800);
        // Gift 101 sent once is worth 500, so Ann's side goes from 0 to 500.
        assertTrue("Ann's side counts the gift: " + visibleTexts(room), shows(room, "Ann 500  VS  0 Ben"));
        carlRtm.leave();
    }

    @Test
    public void aGiftDuringAPkRaisesTheScoreInThePartnersRoomToo() throws Exception {
        signIn();
        launch(com.lanlarex.qy.main.activity.MainActivity.class, null);
        BackendServer.User ann = host("Ann");
        BackendServer.User carl = host("Carl");
        backend.Pay.addCoins(server, carl.uid, 1000);
        String[] rooms = pk(ann, host("Ben"));
        // The viewer is in Ben's room, rooms[1], not in the room that gets the gift.
        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, rooms[1], "Ben", 2));
        assertTrue("the PK bar shows both hosts: " + visibleTexts(room), shows(room, "Ann 0  VS  0 Ben"));

        // The gift is sent only on the server, and no RTM message is sent, yet Ben's room must
        // show Ann at 500.
        ProfileUi.sendGift(server, carl, ann.uid, 101, 1);
        settle(300);
        assertTrue("Ben's room shows Ann's new score: " + visibleTexts(room), shows(room, "Ann 500  VS  0 Ben"));
    }

    @Test
    public void aHostWhoEndsTheRoomDuringAPkEndsItInThePartnersRoom() throws Exception {
        signIn();
        launch(com.lanlarex.qy.main.activity.MainActivity.class, null);
        BackendServer.User ann = host("Ann");
        String[] rooms = pk(ann, host("Ben"));
        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, rooms[1], "Ben", 2));
        assertTrue("the PK bar shows: " + visibleTexts(room), shows(room, "VS"));

        // Ann ends her room directly on the server, and the PK bar in Ben's room must go.
        LiveTestSupport.call(server, ann, "/live/party/leave_room", "roomId", rooms[0]);
        settle(300);
        assertFalse("the PK bar goes: " + visibleTexts(room), shows(room, "VS"));
    }

    @Test
    public void theHostListOpensThePkRulesOfTheServersPhases() throws Exception {
        // The signed-in user hosts a live room, and the PK button opens the host list dialog.
        LiveRoomActivity mine = hostRoom(signIn(), "My live", 2);
        mine.findViewById(R.id.pk_btn).performClick();
        settle(800);
        // tab1 of the host list dialog opens the rules dialog, which becomes the newest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tab1).performClick();
        android.app.Dialog rules = ShadowDialog.getLatestDialog();
        assertEquals("PK rules", ((android.widget.TextView) rules.findViewById(R.id.title)).getText().toString());
        // The rules are loaded into the WebView as data, not as a URL, and the HTML must list
        // "Phase 2: 60 s".
        assertTrue("the rules list the phases", org.robolectric.Shadows.shadowOf((android.webkit.WebView)
                rules.findViewById(R.id.content)).getLastLoadData().data.contains("Phase 2: 60 s"));
    }

    @Test
    public void aJoinTipInTheRoomOffersASeat() throws Exception {
        BackendServer.User owner = server.newUser();
        String roomId = LiveTestSupport.call(server, owner, "/live/party/create_room",
                "roomName", "Tips", "type", "1").getAsJsonObject("data").get("roomId").getAsString();
        BackendServer.User me = signIn();
        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, roomId, "Tips", 1));
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        // The tip carries tipsType and msg and is packed as a SYSTEM_TIPS custom attachment.
        data.put("tipsType", 512);
        data.put("msg", "Seats are free, join the talk");
        String json = com.lanlarex.qy.msg.session.extension.CustomAttachParser.packData(
                com.lanlarex.qy.msg.session.extension.CustomAttachmentType.SYSTEM_TIPS, data);
        com.netease.nimlib.sdk.auth.AuthService auth = com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class);
        // The tip is sent by a different IM account as a P2P custom message to the viewer's uid.
        // The session then logs back in as the viewer.
        auth.login(new com.netease.nimlib.sdk.auth.LoginInfo("911", "system"));
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).sendMessage(
                com.netease.nimlib.sdk.msg.MessageBuilder.createCustomMessage(String.valueOf(me.uid),
                        com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, "tip",
                        new com.lanlarex.qy.msg.session.extension.CustomAttachParser().parse(json), null), false);
        auth.logout();
        auth.login(new com.netease.nimlib.sdk.auth.LoginInfo(String.valueOf(me.uid), me.token));
        settle(500);

        // The tip must open a GameAlertDialog fragment tagged "join", whose tv_name shows the
        // tip's msg.
        androidx.fragment.app.Fragment alert = room.getSupportFragmentManager().findFragmentByTag("join");
        assertTrue("the tip shows in the game alert", alert instanceof com.lanlarex.qy.live.view.GameAlertDialog);
        android.view.View view = alert.getView();
        assertEquals("Seats are free, join the talk", ((android.widget.TextView) view.findViewById(R.id.tv_name)).getText().toString());
        view.findViewById(R.id.rl_main_button).performClick();
        settle(300);
        // The main button must lead to the seat confirm, whose text is live_seat_apply_confirm
        // formatted with 1.
        assertEquals("joining asks for a seat", room.getString(R.string.live_seat_apply_confirm, 1),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theOwnerInvitesAViewerToASeatFromTheRoomsUserList() throws Exception {
        BackendServer.User owner = server.newUser();
        LiveRoomActivity ownerRoom = hostRoom(owner, "Invites", 1);
        String roomId = LiveTestSupport.call(server, owner, "/live/party/room_list", "type", "1")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("roomId").getAsString();
        signIn();
        launch(LiveRoomActivity.class, roomIntent(app, roomId, "Invites", 1));

        actAs(owner);
        // Under the owner's session, the owner's screen reloads its audience list so the viewer
        // who just entered is in it.
        ownerRoom.loadAudienceList();
        settle(500);
        // The host seat's icon opens a sheet of users, and the row named "Tester" holds the invite
        // button.
        ownerRoom.findViewById(R.id.live_audio_host).findViewById(R.id.seat_icon).performClick();
        inSheet("Tester").findViewById(R.id.invite_btn).performClick();
        settle(500);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The invite reaches the viewer's screen as an AlertDialog whose message ends with
        // "invites you to take a seat".
        assertTrue("the viewer is invited: " + ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText(),
                ask.isShowing() && ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText()
                        .toString().endsWith("invites you to take a seat"));
    }

    @Test
    public void aViewerSwipesUpToTheNextOpenRoom() throws Exception {
        signIn();
        // Two other users open rooms: first a party room (type 1), then a live room (type 2).
        String first = LiveTestSupport.openRoom(server, "Ann", "First", 1);
        String second = LiveTestSupport.openRoom(server, "Ben", "Second", 2);
        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, first, "First", 1));
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 900, move to 600, up at 300: a 600-pixel upward swipe over 40 ms at one x.
        room.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 900, 0));
        room.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 300, 600, 0));
        room.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 300, 300, 0));
        Intent next = nextStarted();
        assertNotNull("a swipe up opens the next room", next);
        // The next room must be the second one opened, with its own type 2 passed on.
        assertEquals(second, next.getStringExtra("room-id"));
        assertEquals(2, next.getIntExtra("room-type", 0));
        assertTrue("the room before is left", room.isFinishing());
    }

    @Test
    public void aRoomThatNoLongerExistsShowsWhyAndCloses() throws Exception {
        signIn();
        // Room id "999" was never created on this server, so the room must report it and close.
        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, "999", "Gone", 2));
        assertEquals("this room does not exist", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(room.isFinishing());
        assertNotNull(room);
    }
}
