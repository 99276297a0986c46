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

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import io.agora.vlive.agora.rtm.RtmMessageListener;
import io.agora.vlive.agora.rtm.RtmMessageManager;
import io.agora.vlive.agora.rtm.model.ChatMessage;

/** Entering a room from the list, its chat over RTM, leaving it. */
public class LiveRoomActivityTest extends AppTest {

    /** The intent RoomListFragment.enterLiveRoom builds for a room of another user. */
    private static Intent roomIntent(android.content.Context c, String roomId, String name, int type) {
        Intent intent = new Intent(c, LiveRoomActivity.class);
        intent.putExtra("is-room-owner", false);
        intent.putExtra("room-name", name);
        intent.putExtra("room-id", roomId);
        intent.putExtra("room-type", type);
        return intent;
    }

    private boolean inRoom(BackendServer.User viewer, BackendServer.User owner, String roomId) throws Exception {
        JsonArray users = LiveTestSupport.call(server, owner, "/live/party/user_list", "roomId", roomId)
                .getAsJsonArray("data");
        for (JsonElement u : users) {
            if (u.getAsJsonObject().get("uid").getAsLong() == viewer.uid) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(android.app.Activity a, String text) {
        return visibleTexts(a).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void enteringAPartyRoomJoinsItShowsChatAndLeavingLeavesIt() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User owner = server.newUser();
        owner.nickname = "Carol";
        String roomId = LiveTestSupport.call(server, owner, "/live/party/create_room",
                "roomName", "Friday party", "type", "1").getAsJsonObject("data").get("roomId").getAsString();

        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, roomId, "Friday party", 1));
        settle(800);
        assertTrue("the server counts the viewer in the room", inRoom(me, owner, roomId));
        assertTrue("the owner is shown: " + visibleTexts(room), visibleTexts(room).contains("Carol"));
        assertTrue("the party welcome is in the room messages: " + visibleTexts(room),
                shows(room, room.getString(com.qy.vicq.R.string.party_welcome_msg_party)));

        // The owner, on another phone, writes in the room's RTM channel.
        java.util.List<String> ownerHeard = new java.util.ArrayList<>();
        RtmMessageManager ownerRtm = member(room, owner, roomId, ownerHeard);
        ChatMessage.ChatMessageData chat = new ChatMessage.ChatMessageData();
        chat.fromUserId = String.valueOf(owner.uid);
        chat.fromUserName = "Carol";
        chat.message = "hello everyone";
        assertTrue(ownerRtm.send(RtmMessageManager.CMD_CHAT, chat.fromUserId, null, 0, chat));
        settle(500);
        assertTrue("the chat line shows in the room: " + visibleTexts(room),
                shows(room, "Carol: hello everyone"));

        room.findViewById(com.qy.vicq.R.id.live_bottom_message_input_hint).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        LiveTestSupport.find(input, android.widget.EditText.class).setText("hi Carol");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertEquals("the owner gets the viewer's line", java.util.Arrays.asList("hi Carol"), ownerHeard);
        assertTrue("the viewer sees their own line", shows(room, "hi Carol"));

        room.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(800);
        assertTrue("leaving closes the screen", room.isFinishing());
        assertFalse("the server no longer counts the viewer", inRoom(me, owner, roomId));
        ownerRtm.leave();
    }

    /** Another member of the room's RTM channel, as the app on another phone joins it. */
    private RtmMessageManager member(LiveRoomActivity room, BackendServer.User u, String roomId) {
        return member(room, u, roomId, new java.util.ArrayList<>());
    }

    /** The member's chat lines received go to heard. */
    private RtmMessageManager member(LiveRoomActivity room, BackendServer.User u, String roomId,
                                     java.util.List<String> heard) {
        RtmMessageManager rtm = new RtmMessageManager(
                (RtmMessageListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {RtmMessageListener.class}, (p, m, a) -> {
                            if (m.getName().equals("onRtmChannelMessageReceived")) {
                                heard.add(((ChatMessage.ChatMessageData) a[1]).message);
                            } else if (m.getName().equals("onRtmGiftMessage")) {
                                heard.add(((io.agora.vlive.agora.rtm.model.GiftMessage.GiftMessageData) a[0]).giftName);
                            }
                            return null;
                        }));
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
        RtmMessageManager dave = member(room, owner, roomId);

        io.agora.vlive.agora.rtm.model.GiftMessage.GiftMessageData gift =
                new io.agora.vlive.agora.rtm.model.GiftMessage.GiftMessageData();
        gift.from = "555";
        gift.fromName = "Erin";
        gift.to = String.valueOf(owner.uid);
        gift.toName = "Dave";
        gift.giftId = 7;
        gift.giftName = "Rose";
        gift.count = 3;
        dave.send(RtmMessageManager.CMD_GIFT, gift.from, null, 0, gift);
        settle(300);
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
        dave.send(RtmMessageManager.CMD_PK_INFO, String.valueOf(owner.uid), null, 0, pk);
        settle(300);
        assertTrue("the PK bar shows both sides: " + visibleTexts(room), shows(room, "Dave 30  VS  12 Fay"));

        pk.timeLeftStatus = 0;
        dave.send(RtmMessageManager.CMD_PK_RESULT, String.valueOf(owner.uid), null, 0, pk);
        settle(300);
        assertFalse("the PK bar goes when the PK ends", shows(room, "VS"));
        dave.leave();
        room.finish();
    }

    @Test
    public void aGiftFromTheRoomsPanelIsPaidShownAnimatedAndReachesTheOwner() throws Exception {
        BackendServer.User me = signIn();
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
        LiveTestSupport.findText(panel.getWindow().getDecorView(), "Sports car 500").performClick();
        panel.findViewById(com.qy.vicq.R.id.gift_dialog_send).performClick();
        settle(1000);
        assertTrue("the gift shows in the messages: " + visibleTexts(room), shows(room, "Tester: sent Sports car x1"));
        assertEquals(java.util.Arrays.asList("Sports car"), ownerHeard);
        assertEquals(100, backend.Pay.coins(server, me.uid));
        assertEquals(500, backend.Pay.wallet(server, owner.uid).bean);
        assertTrue("the big-gift panel plays the gift's animation",
                ((com.opensource.svgaplayer.SVGAImageView) room.findViewById(com.qy.vicq.R.id.room_gift_svga_image)).isAnimating());
        hank.leave();
        room.finish();
    }

    /** Switches the app's session to u, as if the next steps happened on u's phone. */
    private static void actAs(BackendServer.User u) {
        session.UserSession.getInstance().saveLogin((int) u.uid, u.token);
        com.lanlarex.qy.common.net.HttpRestClient.init();
    }

    @Test
    public void aSeatRequestTheOwnerAcceptsPutsTheViewerOnASeat() throws Exception {
        BackendServer.User owner = server.newUser();
        owner.nickname = "Gina";
        actAs(owner);
        Intent create = new Intent(app, LiveRoomActivity.class);
        create.putExtra("is-room-owner", true);
        create.putExtra("create-room", true);
        create.putExtra("room-name", "Seats");
        create.putExtra("room-type", 1);
        launch(LiveRoomActivity.class, create);
        String roomId = LiveTestSupport.call(server, owner, "/live/party/room_list", "type", "1")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("roomId").getAsString();

        BackendServer.User me = signIn();
        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, roomId, "Seats", 1));
        room.findViewById(com.qy.vicq.R.id.join_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the owner is asked", ask.isShowing());

        actAs(owner);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(800);
        JsonArray seats = LiveTestSupport.call(server, owner, "/live/party/get_room", "roomId", roomId)
                .getAsJsonObject("data").getAsJsonArray("coVideoSeats");
        assertEquals("the server seats the viewer", String.valueOf(me.uid),
                seats.get(0).getAsJsonObject().getAsJsonObject("user").get("userId").getAsString());
        assertEquals("the viewer's screen knows it is on a seat", room.getString(com.qy.vicq.R.string.party_unjoin),
                ((android.widget.TextView) room.findViewById(com.qy.vicq.R.id.join_btn)).getText().toString());
        assertTrue("the seat shows the viewer: " + visibleTexts(room), visibleTexts(room).contains("Tester"));
    }

    @Test
    public void aRoomThatNoLongerExistsShowsWhyAndCloses() throws Exception {
        signIn();
        LiveRoomActivity room = launch(LiveRoomActivity.class, roomIntent(app, "999", "Gone", 2));
        assertEquals("this room does not exist", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(room.isFinishing());
        assertNotNull(room);
    }
}
