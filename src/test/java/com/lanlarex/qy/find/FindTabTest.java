package com.lanlarex.qy.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import com.lanlarex.qy.main.activity.MainActivity;
import com.qy.vicq.R;

import org.junit.Test;

import backend.BackendServer;
import session.UserSession;

/** The find tab of the main screen: its pages, the recommended users and the action buttons. */
public class FindTabTest extends AppTest {
    /** Signed in with a finished profile, on the main screen's find tab ("Discover"). */
    private MainActivity openFindTab() throws Exception {
        signIn().skills.add(1);
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.home_find).performClick();
        settle(2000);
        return main;
    }

    @Test
    public void trendingPageDealsTheWaitingCards() throws Exception {
        BackendServer.User anna = server.newUser();
        anna.nickname = "Anna";
        anna.birthday = "2000-01-01";
        MainActivity main = openFindTab();
        assertTrue(visibleTexts(main).toString(), visibleTexts(main).contains("Anna  " + (java.time.LocalDate.now().getYear() - 2000)));
    }

    @Test
    public void callerCallsTheTopWaitingCard() throws Exception {
        BackendServer.User anna = server.newUser();
        anna.nickname = "Anna";
        UserSession.getInstance().setUserType(1);
        MainActivity main = openFindTab();
        while (nextStarted() != null) {
            // the main screen's own start-up pages
        }
        main.findViewById(R.id.rl_call_button).performClick();
        settle(1500);
        assertTrue(server.calls.contains("/social/im/avchat_check"));
        assertEquals(AgoraAVChatActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
