package com.lanlarex.qy.dynamic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.AppTest;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.BackendServer;

/** The feed: posts from the backend are listed, liked and unliked. */
public class DynamicListActivityTest extends AppTest {

    /** Publishes a post for user on the backend, as their app would. */
    private void post(BackendServer.User user, String content) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "feed/dynamic/add").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + user.token + "&type=pic&imgs=a.jpg&content="
                    + URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private DynamicListActivity openFeed() throws Exception {
        return launch(DynamicListActivity.class, new Intent(app, DynamicListActivity.class));
    }

    private static int taps;

    /**
     * Taps the first row's heart, later than any earlier tap (the picker library's quick-tap
     * guard drops taps close to the last one, which it keeps across tests).
     */
    private void tapLike(DynamicListActivity feed) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1L << ++taps));
        RecyclerView list = feed.findViewById(R.id.list_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dynamic_list_item_love).performClick();
        settle(1000);
    }

    @Test
    public void feedListsPostsAndALikeIsCountedThenTakenBack() throws Exception {
        BackendServer.User anna = server.newUser();
        anna.nickname = "Anna";
        post(anna, "Sunset at the sea");
        signIn();

        DynamicListActivity feed = openFeed();
        assertTrue(visibleTexts(feed).contains("Sunset at the sea"));
        assertTrue(visibleTexts(feed).contains("Anna"));

        tapLike(feed);
        feed = openFeed();
        assertTrue(visibleTexts(feed).contains("1")); // the like count

        tapLike(feed);
        feed = openFeed();
        assertFalse(visibleTexts(feed).contains("1"));
        assertEquals(1, server.calls.stream().filter("/feed/social/unzan"::equals).count());
    }

    @Test
    public void ownPostCannotBeLiked() throws Exception {
        post(signIn(), "My own day");

        DynamicListActivity feed = openFeed();
        tapLike(feed);

        assertEquals(app.getString(R.string.does_not_support_likes), ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls.contains("/feed/social/zan"));
    }

    @Test
    public void aGiftFromAPostsGiftButtonIsPaidAndListedUnderThePost() throws Exception {
        BackendServer.User anna = server.newUser();
        anna.nickname = "Anna";
        post(anna, "Sunset at the sea");
        BackendServer.User me = signIn();
        backend.Pay.addCoins(server, me.uid, 100);
        launch(com.lanlarex.qy.main.activity.MainActivity.class, new Intent(app, com.lanlarex.qy.main.activity.MainActivity.class));
        while (nextStarted() != null) {
            // the screens of the start
        }
        RecyclerView list = openFeed().findViewById(R.id.list_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dynamic_list_item_gift_parent).performClick();
        DynamicDetailActivity detail = launch(DynamicDetailActivity.class, nextStarted());
        android.app.Dialog panel = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.lanlarex.qy.live.LiveTestSupport.findText(panel.getWindow().getDecorView(), "Rose 10").performClick();
        panel.findViewById(R.id.gift_dialog_send).performClick();
        settle(1000);
        assertEquals("Gift sent", ShadowToast.getTextOfLatestToast());
        assertTrue(visibleTexts(detail).toString(), visibleTexts(detail).stream().anyMatch(s -> s.contains("“Rose” X1")));
        assertEquals(90, backend.Pay.coins(server, me.uid));
        assertEquals(10, backend.Pay.wallet(server, anna.uid).bean);
    }
}
