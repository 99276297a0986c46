/*
 * Tests the lock-screen notice. It queues two messages before the IM login, marks the keyguard
 * locked through its shadow, and then logs in so that both messages arrive while the device is
 * locked. The screen that login starts is launched from the queued intent. Its text, its tap
 * target and its close button are then checked in turn.
 */
package com.lanlarex.qy.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;

import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.msg.ImTest;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.qy.vicq.R;

import org.junit.Test;

import backend.BackendServer;

/** The lock-screen notice: new messages while locked bring it with their count; a tap opens the main screen, the cross closes it. */
public class LockPushActivityTest extends ImTest {
    @Test
    public void messagesWhileLockedShowTheCountThatOpensMainOrCloses() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User peer = peer("Lily");
        sendTextAs(peer, me, "hi");
        sendTextAs(peer, me, "are you up?");
        // The keyguard is locked before login so that the arriving messages take the lock-screen
        // path.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        SessionHelper.loginIm();
        settle(300);
        LockPushActivity lock = launch(LockPushActivity.class, nextStarted());
        String appName = app.getString(R.string.app_name);
        // The 2 in the expected text is the count of the two messages sent above, and the app's
        // name comes from resources.
        assertTrue(visibleTexts(lock).contains("您收到了2条" + appName + "新消息"));

        lock.findViewById(R.id.root).performClick();
        // Tapping the notice's root starts MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        lock.findViewById(R.id.iv_close).performClick();
        // The close button finishes the notice.
        assertTrue(lock.isFinishing());
    }
}
