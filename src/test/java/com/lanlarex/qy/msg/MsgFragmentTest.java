/*
 * Robolectric tests of the main screen's message tab and the one-to-one chat screen, built on
 * ImTest's in-process IM setup. Peers send messages before the signed-in account's IM login.
 * openMessageTab then starts MainActivity with the jump_key extra set to msg. The tests check the
 * recent-chat rows, the moments entry in the top row, and how an open chat handles an intent for a
 * different peer.
 */
package com.lanlarex.qy.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.netease.nim.uikit.business.session.activity.P2PDialogMessageActivity;
import com.qy.vicq.R;

import org.junit.Test;

import backend.BackendServer;

/** The message tab of the main screen: recent chats with the peer's name, last message and unread count. */
public class MsgFragmentTest extends ImTest {
    private MainActivity openMessageTab() throws InterruptedException {
        Intent intent = new Intent(app, MainActivity.class);
        // The jump_key extra is set so the main screen comes up on the message tab.
        intent.putExtra("jump_key", "msg");
        MainActivity main = launch(MainActivity.class, intent);
        settle(500);
        return main;
    }

    @Test
    public void offlineMessageShowsWithUnreadAndOpensTheChat() throws Exception {
        BackendServer.User peer = peer("Lily");
        BackendServer.User me = signIn();
        // Both messages are sent before the account's IM login and reach it when loginIm runs
        // below.
        sendTextAs(peer, me, "hi from Lily");
        sendTextAs(peer, me, "still there?");
        SessionHelper.loginIm();

        MainActivity main = openMessageTab();
        RecyclerView list = main.findViewById(R.id.msg_recent_list);
        // The two messages from one peer make a single row, which shows the later message and an
        // unread count of 2.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Lily", ((TextView) row.findViewById(R.id.recent_item_name)).getText().toString());
        assertEquals("still there?", ((TextView) row.findViewById(R.id.recent_item_content)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.recent_item_unread)).getText().toString());

        while (nextStarted() != null) {
            // earlier screens of the start
        }
        row.performClick();
        Intent chat = nextStarted();
        assertEquals(P2PDialogMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent names the peer by uid in its account extra.
        assertEquals(String.valueOf(peer.uid), chat.getStringExtra("account"));

        P2PDialogMessageActivity opened = launch(P2PDialogMessageActivity.class, chat);
        assertEquals("Lily", ((TextView) opened.findViewById(R.id.p2p_top_title)).getText().toString());
        // Opening the chat hides the row's unread badge.
        row = list.getLayoutManager().findViewByPosition(0);
        assertEquals(View.GONE, row.findViewById(R.id.recent_item_unread).getVisibility());
    }

    @Test
    public void theTopRowsMomentsEntryOpensTheMomentsFeed() throws Exception {
        signIn();
        MainActivity main = openMessageTab();
        while (nextStarted() != null) {
            // earlier screens of the start
        }
        RecyclerView top = main.findViewById(R.id.msg_top_list);
        View moments = top.getLayoutManager().findViewByPosition(0);
        assertEquals("Moments", ((TextView) moments.findViewById(R.id.msg_top_user_name)).getText().toString());
        moments.performClick();
        assertEquals(com.lanlarex.qy.dynamic.activity.DynamicListActivity.class.getName(),
                nextStarted().getComponent().getClassName());
    }

    @Test
    public void aChatStartedOverTheOpenOneShowsTheNewPeer() throws Exception {
        BackendServer.User lily = peer("Lily");
        BackendServer.User mia = peer("Mia");
        signIn();
        SessionHelper.loginIm();
        org.robolectric.android.controller.ActivityController<P2PDialogMessageActivity> chat =
                org.robolectric.Robolectric.buildActivity(P2PDialogMessageActivity.class,
                        SessionHelper.createP2PIntent(app, String.valueOf(lily.uid), null, "Lily")).setup();
        settle(500);
        // A new intent for Mia, delivered to Lily's open chat, finishes that chat and starts a
        // fresh chat screen titled Mia.
        chat.newIntent(SessionHelper.createP2PIntent(app, String.valueOf(mia.uid), null, "Mia"));
        assertTrue(chat.get().isFinishing());
        P2PDialogMessageActivity hers = launch(P2PDialogMessageActivity.class, nextStarted());
        assertEquals("Mia", ((TextView) hers.findViewById(R.id.p2p_top_title)).getText().toString());
        chat.pause().stop().destroy();
        // Once Lily's chat is destroyed, the application's routeTarget still holds Mia's uid.
        assertEquals(String.valueOf(mia.uid), com.lanlarex.qy.VicqApplication.routeTarget);
    }
}
