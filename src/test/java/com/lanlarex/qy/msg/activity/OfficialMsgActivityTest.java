/*
 * Tests the official message screen against notices the server serves for the signed-in user.
 * notice() builds one list entry with a title, content, seconds-based timeline, category and url.
 * The first test seeds two notices and checks their text, their order and where taps lead. The
 * second test replaces the /message/sys handler so the first request fails. A later pull must then
 * load page 1 and stop the refresh spinner.
 */
package com.lanlarex.qy.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.msg.ImTest;
import com.qy.vicq.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The official messages: the server's notices, newest at the bottom; a notice with a link opens its screen. */
public class OfficialMsgActivityTest extends ImTest {
    private static Map<String, Object> notice(String title, String content, int cat, String url) {
        Map<String, Object> m = new HashMap<>();
        m.put("title", title);
        m.put("content", content);
        // The timeline is in seconds, as a string.
        m.put("timeline", String.valueOf(System.currentTimeMillis() / 1000));
        m.put("cat", cat);
        m.put("url", url);
        return m;
    }

    @Test
    public void noticesShowAndALinkedNoticeOpensItsScreen() throws Exception {
        BackendServer.User me = signIn();
        Map<Long, List<Map<String, Object>>> official = server.state("im_official", HashMap::new);
        List<Map<String, Object>> mine = new ArrayList<>();
        // The Java text "\\n" is a backslash followed by n, which the screen must turn into a real
        // line break (see the first assertion).
        mine.add(notice("Welcome", "Glad you are here\\nHave fun", 0, ""));
        mine.add(notice("Payout", "Your payout was sent", 300, "app_walletRecord"));
        official.put(me.uid, mine);

        OfficialMsgActivity screen = launch(OfficialMsgActivity.class, new Intent(app, OfficialMsgActivity.class));
        List<String> texts = visibleTexts(screen);
        assertTrue(texts.contains("Glad you are here\nHave fun"));
        // The notices appear in the order the server lists them, so the later Payout notice sits
        // below Welcome.
        assertTrue(texts.indexOf("Welcome") < texts.indexOf("Payout"));

        RecyclerView list = screen.findViewById(R.id.official_msg_list_lv);
        View last = list.getLayoutManager().findViewByPosition(1);
        // Drains earlier starts so that each tap's result is read on its own.
        while (nextStarted() != null) {
            // screens started before
        }
        last.performClick();
        // The Payout notice (category 300, url app_walletRecord) opens AllDetailActivity.
        assertEquals("com.lanlarex.qy.me.activity.AllDetailActivity", nextStarted().getComponent().getClassName());
        list.getLayoutManager().findViewByPosition(0).performClick();
        // The Welcome notice has an empty url, so tapping it starts nothing.
        assertEquals(null, nextStarted());
    }

    @Test
    public void aPullAfterAFailedFirstPageLoadsIt() throws Exception {
        signIn();
        int[] asked = {0};
        server.on("/message/sys", r -> {
            // asked[0]++ compares before it increments: the first request sees 0 and fails, and
            // each later request gets an answer.
            if (asked[0]++ == 0) {
                throw new BackendServer.Failure(0, "busy");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            // Only page 1 holds the notice; any other page comes back empty.
            if ("1".equals(r.get("page"))) {
                list.add(notice("Welcome", "Glad you are here", 0, ""));
            }
            Map<String, Object> data = new HashMap<>();
            data.put("list", list);
            return data;
        });
        OfficialMsgActivity screen = launch(OfficialMsgActivity.class, new Intent(app, OfficialMsgActivity.class));
        assertTrue(!visibleTexts(screen).contains("Welcome"));

        com.scwang.smart.refresh.layout.SmartRefreshLayout pull = screen.findViewById(R.id.smart_refresh_layout);
        pull.autoRefresh();
        // Idling the main looper runs the refresh animation and its delayed callbacks. settle()
        // lets the request finish, and the second idle lets the list update and the spinner
        // finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        settle(1000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(visibleTexts(screen).toString(), visibleTexts(screen).contains("Welcome"));
        assertTrue("the pull's spinner stopped", !pull.isRefreshing());
    }
}
