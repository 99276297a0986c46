package com.lanlarex.qy.msg;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.netease.nim.uikit.NIMInitManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.session.InProcessIM;

import org.junit.Before;

import backend.BackendServer;

/** Base of the IM tests: the in-process IM service starts empty, as in a new process, and the app sets it up. */
public abstract class ImTest extends AppTest {
    @Before
    public void freshIm() {
        InProcessIM.get().reset();
        NIMInitManager.getInstance().init(true);
    }

    /** Lets {@code ms} of the app's clock pass (delayed posts, animations), then waits for the HTTP answers. */
    protected static void pass(long ms) throws InterruptedException {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        settle(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** A signed-in session whose IM login is made as the app makes it. */
    protected BackendServer.User signInIm() {
        BackendServer.User me = signIn();
        SessionHelper.loginIm();
        return me;
    }

    /** Another account, with a nickname, that is not logged in here. */
    protected BackendServer.User peer(String nickname) {
        BackendServer.User u = server.newUser();
        u.nickname = nickname;
        u.profileDone = true;
        return u;
    }

    /** {@code from} sends {@code msg} to {@code to} from its own device; it waits for {@code to}'s next IM login. */
    protected void sendAs(BackendServer.User from, BackendServer.User to, IMMessage msg) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(from.uid), from.token));
        NIMClient.getService(MsgService.class).sendMessage(msg, false);
        NIMClient.getService(AuthService.class).logout();
    }

    protected void sendTextAs(BackendServer.User from, BackendServer.User to, String text) {
        sendAs(from, to, MessageBuilder.createTextMessage(String.valueOf(to.uid), SessionTypeEnum.P2P, text));
    }
}
