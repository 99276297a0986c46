/*
 * Robolectric tests for minimizing a party room into a floating window on the main screen.
 * minimize builds MainActivity and stops it, opens LiveRoomActivity as a viewer, backs out through
 * the dialog's neutral button, then restarts the main screen. Each test finds the window among the
 * window manager's views and taps it to get the intent back to the room. It then presses the
 * window's close button. Room membership is checked on the server through the owner's user list. A
 * type 1 room uses the image window and a type 2 room uses the video card window.
 */
package com.lanlarex.qy.live.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.live.LiveTestSupport;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.main.activity.MainActivity;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import backend.BackendServer;

/** Minimizing a party room to the main screen's floating window, coming back, closing it. */
public class FloatImageWindowTest extends AppTest {

    private boolean inRoom(BackendServer.User viewer, BackendServer.User owner, String roomId) throws Exception {
        // Asks the server, as the owner, for the room's member list and matches on uid. This is
        // how the tests tell that minimizing kept the viewer in the room and closing took them
        // out.
        for (JsonElement u : LiveTestSupport.call(server, owner, "/live/party/user_list", "roomId", roomId)
                .getAsJsonArray("data")) {
            if (u.getAsJsonObject().get("uid").getAsLong() == viewer.uid) {
                return true;
            }
        }
        return false;
    }

    /** The window (found by a view of it) that the main screen shows, or null. */
    private View floatWindow(Context main, int id) {
        // Robolectric's shadow window manager lists the views added straight to the window
        // manager, which is where a floating window lives, outside the activity's own layout.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Only views that are still attached count, so a detached window reads as closed and
            // the method returns null.
            if (v.findViewById(id) != null && v.isAttachedToWindow()) {
                return v;
            }
        }
        return null;
    }

    /** From the main screen, the viewer enters a room of the type and minimizes it. */
    private ActivityController<MainActivity> minimize(String roomId, int type) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1000);
        // Pauses and stops the main screen, as happens when the room screen covers it.
        main.pause().stop();

        Intent enter = new Intent(app, LiveRoomActivity.class);
        enter.putExtra("is-room-owner", false);
        enter.putExtra("room-name", "Jazz");
        enter.putExtra("room-id", roomId);
        enter.putExtra("room-type", type);
        ActivityController<LiveRoomActivity> room = Robolectric.buildActivity(LiveRoomActivity.class, enter).setup();
        settle(1000);
        // Back in the room opens an AlertDialog. Its neutral button is the choice that finishes
        // the room screen while the viewer stays a member.
        room.get().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle(200);
        assertFalse("the main screen is still there", main.get().isFinishing());
        assertTrue("the room screen closes", room.get().isFinishing());
        // Destroys the room activity completely, so the floating window has to keep going without
        // it.
        room.pause().stop().destroy();
        // Restarting and resuming the main screen is what should bring the floating window into
        // view.
        main.restart().resume();
        settle(800);
        return main;
    }

    /**
     * Sends a raw down and up at the same spot 50 ms apart instead of calling performClick, so the
     * tap goes through the view's touch handling.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void aMinimizedRoomKeepsPlayingInTheFloatingWindowUntilItIsClosed() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User owner = server.newUser();
        String roomId = LiveTestSupport.call(server, owner, "/live/party/create_room", "roomName", "Jazz",
                "type", "1").getAsJsonObject("data").get("roomId").getAsString();
        ActivityController<MainActivity> main = minimize(roomId, 1);

        View window = floatWindow(main.get(), R.id.iv_float_img);
        assertNotNull("the main screen shows the room's floating window", window);
        assertTrue("the viewer stays in the room", inRoom(me, owner, roomId));

        tap(window.findViewById(R.id.iv_float_img));
        Intent back = nextStarted();
        assertNotNull("a tap on the window goes back to the room", back);
        assertEquals(roomId, back.getStringExtra("room-id"));

        window.findViewById(R.id.iv_float_close).performClick();
        settle(800);
        assertNull("closing removes the window", floatWindow(main.get(), R.id.iv_float_img));
        assertFalse("closing leaves the room", inRoom(me, owner, roomId));
    }

    @Test
    public void aMinimizedVideoRoomShowsInTheVideoWindowAndClosingItLeavesTheRoom() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User owner = server.newUser();
        String roomId = LiveTestSupport.call(server, owner, "/live/party/create_room", "roomName", "Jazz",
                "type", "2").getAsJsonObject("data").get("roomId").getAsString();
        ActivityController<MainActivity> main = minimize(roomId, 2);
        View window = floatWindow(main.get(), R.id.float_card_view);
        assertNotNull("the main screen shows the video window", window);
        assertTrue("the viewer stays in the room", inRoom(me, owner, roomId));

        tap(window.findViewById(R.id.float_card_view));
        Intent back = nextStarted();
        assertNotNull("a tap on the window goes back to the room", back);
        assertEquals(roomId, back.getStringExtra("room-id"));

        // After the tap, the main screen is paused and resumed, and the window is looked up again
        // so the close button pressed is on the window shown at that point.
        main.pause().resume();
        settle(300);
        window = floatWindow(main.get(), R.id.float_card_view);
        window.findViewById(R.id.iv_float_close).performClick();
        settle(800);
        assertNull("closing removes the window", floatWindow(main.get(), R.id.float_card_view));
        assertFalse("closing leaves the room", inRoom(me, owner, roomId));
    }
}
