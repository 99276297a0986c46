/*
 * Tests of the end summary as a viewer sees it. The host opens and closes a room through direct
 * backend calls, and the viewer's LiveRoomActivity then finds it ended. It finishes at once and
 * starts LiveEndActivity. The summary's texts, the follow button and the server's follow list are
 * checked.
 */
package com.lanlarex.qy.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.live.LiveTestSupport;
import com.lanlarex.qy.me.ProfileUi;
import com.qy.vicq.R;

import org.junit.Test;

import backend.BackendServer;

/** A viewer who reaches a room that has ended sees the summary and can follow the host there. */
public class LiveEndActivityTest extends AppTest {

    @Test
    public void anEndedRoomShowsTheSummaryWhereTheViewerFollowsTheHost() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User host = server.newUser();
        host.nickname = "Hana";
        // The host creates the room and leaves it through the server, so it has ended before the
        // viewer arrives.
        String roomId = LiveTestSupport.call(server, host, "/live/party/create_room", "roomName", "Late show",
                "type", "2").getAsJsonObject("data").get("roomId").getAsString();
        LiveTestSupport.call(server, host, "/live/party/leave_room", "roomId", roomId);

        Intent enter = new Intent(app, LiveRoomActivity.class);
        // The same extras roomIntent in LiveRoomActivityTest builds for a viewer entering another
        // user's room.
        enter.putExtra("is-room-owner", false);
        enter.putExtra("room-name", "Late show");
        enter.putExtra("room-id", roomId);
        enter.putExtra("room-type", 2);
        LiveRoomActivity room = launch(LiveRoomActivity.class, enter);
        // The ended room is detected during launch, so the screen is already finishing when launch
        // returns.
        assertTrue("the ended room closes", room.isFinishing());
        Intent toEnd = nextStarted();
        assertNotNull(toEnd);
        assertEquals(LiveEndActivity.class.getName(), toEnd.getComponent().getClassName());

        LiveEndActivity end = launch(LiveEndActivity.class, toEnd);
        assertTrue("the summary names the room and why it ended: " + visibleTexts(end),
                visibleTexts(end).containsAll(java.util.Arrays.asList("Late show", "The host ended the live")));
        View follow = end.findViewById(R.id.end_follow);
        // For a viewer, both chat and follow are shown, unlike on the host's own summary.
        assertTrue(end.findViewById(R.id.end_chat).isShown() && follow.isShown());
        follow.performClick();
        settle(800);
        assertEquals("the follow button goes once followed", View.GONE, follow.getVisibility());
        // The follow list is read with me's token, so the first entry must be the host whose uid
        // was followed by the click.
        JsonArray follows = LiveTestSupport.call(server, me, "/live/fans/follow_list")
                .getAsJsonObject("data").getAsJsonArray("follow_list");
        assertEquals("the viewer now follows the host", String.valueOf(host.uid),
                follows.get(0).getAsJsonObject().get("uid").getAsString());
    }

    @Test
    public void theSummaryShowsTheGiftsTheHostReceivedWhileTheRoomWasOpen() throws Exception {
        signIn();
        BackendServer.User host = server.newUser();
        BackendServer.User fan = server.newUser();
        // The fan's 1000 coins pay for all three gifts. The first gift, id 1 sent twice, predates
        // the room and must be left out of its income.
        backend.Pay.addCoins(server, fan.uid, 1000);
        ProfileUi.sendGift(server, fan, host.uid, 1, 2);
        Thread.sleep(5); // the room opens in a later millisecond than this gift
        String roomId = LiveTestSupport.call(server, host, "/live/party/create_room", "roomName", "Gift show",
                "type", "2").getAsJsonObject("data").get("roomId").getAsString();
        ProfileUi.sendGift(server, fan, host.uid, 101, 1);
        ProfileUi.sendGift(server, fan, host.uid, 2, 3);
        LiveTestSupport.call(server, host, "/live/party/leave_room", "roomId", roomId);

        Intent enter = new Intent(app, LiveRoomActivity.class);
        enter.putExtra("room-id", roomId);
        enter.putExtra("room-type", 2);
        launch(LiveRoomActivity.class, enter);
        LiveEndActivity end = launch(LiveEndActivity.class, nextStarted());
        // 650 is what the two gifts sent while the room was open must add up to. Gift 101 is worth
        // 500, as the PK tests expect, so three of gift 2 make up 150, and the 500 gift is the top
        // one.
        assertTrue("the income is the room's gifts, the top gift the worthiest: " + visibleTexts(end),
                visibleTexts(end).containsAll(java.util.Arrays.asList("Income: 650 Beans", "Top gift: Sports car")));
    }
}
