/*
 * Tests chat settings reached through the chat's "more" button. It seeds the server's per-user
 * sets, such as follows and blacklist, through set(). It reads each switch as the third child of
 * its row and judges it on or off by the drawable resource it was created from. Each test taps
 * switches, the remark row or the clear-record row, then checks the server sets, the header text
 * or a reopened chat. openFromChat() drains earlier started activities so it launches exactly the
 * intent the "more" tap produced.
 */
package com.lanlarex.qy.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlarex.qy.msg.ImTest;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.netease.nim.uikit.business.session.activity.P2PDialogMessageActivity;
import com.qy.vicq.R;

import org.junit.Test;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;
import im.ImUserCache;

/** Chat settings opened from the chat's "more" button: the switches follow the server and each tap is recorded. */
public class MsgChatSettingActivityTest extends ImTest {
    private Set<Long> set(String name, long uid) {
        Map<Long, Set<Long>> all = server.state(name, HashMap::new);
        // Returns the live set of uids for this owner in the named server state, creating it empty
        // if absent, so edits here are seen by the server and by the app.
        return all.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private MsgChatSettingActivity openFromChat(BackendServer.User peer) throws InterruptedException {
        P2PDialogMessageActivity chat = launch(P2PDialogMessageActivity.class,
                SessionHelper.createP2PIntent(app, String.valueOf(peer.uid), null, peer.nickname));
        while (nextStarted() != null) {
            // screens started before
        }
        // The settings screen must be the activity started by this tap; the drain above keeps
        // older starts from being picked up.
        chat.findViewById(R.id.p2p_top_more).performClick();
        Intent settings = nextStarted();
        return launch(MsgChatSettingActivity.class, settings);
    }

    private static ImageView switchOf(Activity a, int item) {
        // The switch is the row's third child (index 2); a layout change that moves it breaks
        // every check.
        return (ImageView) ((ViewGroup) a.findViewById(item)).getChildAt(2);
    }

    private static boolean isOn(Activity a, int item) {
        // Compares the resource id the drawable was created from with R.drawable.on, so any other
        // drawable counts as off.
        return shadowOf(switchOf(a, item).getDrawable()).getCreatedFromResId() == R.drawable.on;
    }

    @Test
    public void switchesShowTheServerStateAndTapsAreRecorded() throws Exception {
        BackendServer.User me = signInIm();
        BackendServer.User peer = peer("Lily");
        set("follows", me.uid).add(peer.uid);
        MsgChatSettingActivity s = openFromChat(peer);

        assertTrue(visibleTexts(s).contains("Lily"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.chat_settings_follow).getVisibility());
        // Following the peer on the server is what makes the follow switch start on.
        assertTrue(isOn(s, R.id.chat_settings_follow));
        assertFalse(isOn(s, R.id.chat_settings_black));

        switchOf(s, R.id.chat_settings_follow).performClick();
        switchOf(s, R.id.chat_settings_black).performClick();
        switchOf(s, R.id.chat_settings_disturb).performClick();
        switchOf(s, R.id.chat_settings_up).performClick();
        // Each tap above flips one switch. The settle lets the four server calls land before the
        // sets are read.
        settle(800);

        assertFalse(set("follows", me.uid).contains(peer.uid));
        assertTrue(set("blacklist", me.uid).contains(peer.uid));
        assertTrue(set("nopush", me.uid).contains(peer.uid));
        assertTrue(set("ups", me.uid).contains(peer.uid));
        assertFalse(isOn(s, R.id.chat_settings_follow));
        assertTrue(isOn(s, R.id.chat_settings_black));
        // Pinning is also mirrored in the local ImUserCache, not only on the server.
        assertTrue(ImUserCache.getInstance().isUp(String.valueOf(peer.uid)));
    }

    @Test
    public void headerShowsTheNameTheServerHolds() throws Exception {
        signInIm();
        BackendServer.User peer = peer("Lily");
        P2PDialogMessageActivity chat = launch(P2PDialogMessageActivity.class,
                SessionHelper.createP2PIntent(app, String.valueOf(peer.uid), null, "Lil"));
        chat.findViewById(R.id.p2p_top_more).performClick();
        MsgChatSettingActivity s = launch(MsgChatSettingActivity.class, shadowOf(chat).getNextStartedActivity());
        assertEquals("Lily", ((TextView) s.findViewById(R.id.chat_settings_userinfo_nickname)).getText().toString());
    }

    @Test
    public void remarkComesBackFromItsScreenAndLeadsTheHeader() throws Exception {
        signInIm();
        BackendServer.User peer = peer("Lily");
        MsgChatSettingActivity s = openFromChat(peer);
        s.findViewById(R.id.chat_settings_remarkname).performClick();
        // The remark screen is started for a result with the peer's uid.
        Intent remark = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(String.valueOf(peer.uid), remark.getStringExtra("uid"));

        // Returning "Lil" as remarkname replaces the header name and reveals the second name row.
        shadowOf(s).receiveResult(remark, Activity.RESULT_OK, new Intent().putExtra("remarkname", "Lil"));
        assertEquals("Lil", ((TextView) s.findViewById(R.id.chat_settings_userinfo_nickname)).getText().toString());
        assertEquals(View.VISIBLE, s.findViewById(R.id.chat_settings_userinfo_nickname2_layout).getVisibility());
    }

    @Test
    public void blacklistedPeerCannotBeWrittenTo() throws Exception {
        BackendServer.User me = signInIm();
        BackendServer.User peer = peer("Lily");
        MsgChatSettingActivity s = openFromChat(peer);
        switchOf(s, R.id.chat_settings_black).performClick();
        settle(500);

        P2PDialogMessageActivity chat = launch(P2PDialogMessageActivity.class,
                SessionHelper.createP2PIntent(app, String.valueOf(peer.uid), null, peer.nickname));
        ((android.widget.EditText) chat.findViewById(R.id.editTextMessage)).setText("hello?");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        settle(800);
        // Once the peer is blacklisted, the chat refuses to send and shows this toast.
        assertEquals("remove this user from your blacklist first", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        androidx.recyclerview.widget.RecyclerView list = chat.findViewById(R.id.messageListView);
        // The message list stays empty, so the refused message is not shown locally.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void clearRecordEmptiesTheChat() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User peer = peer("Lily");
        // The message is sent before the IM login, so it has arrived by the time the chat is
        // opened.
        sendTextAs(peer, me, "old words");
        SessionHelper.loginIm();
        MsgChatSettingActivity s = openFromChat(peer);
        s.findViewById(R.id.chat_settings_clear_record).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming in the dialog deletes the history, so the reopened chat no longer shows the
        // old message.
        dialog.findViewById(R.id.dialog_chat_clear_record).performClick();

        P2PDialogMessageActivity chat = launch(P2PDialogMessageActivity.class,
                SessionHelper.createP2PIntent(app, String.valueOf(peer.uid), null, peer.nickname));
        assertFalse(visibleTexts(chat).contains("old words"));
    }
}
