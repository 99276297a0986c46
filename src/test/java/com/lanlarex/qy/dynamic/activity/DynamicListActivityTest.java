package com.lanlarex.qy.dynamic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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

    /** Taps the first row's heart, a few seconds after the last tap (quicker taps are dropped). */
    private void tapLike(DynamicListActivity feed) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView list = feed.findViewById(R.id.list_view);
        list.setItemAnimator(null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dynamic_list_item_love).performClick();
        settle(1000);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom()); // the next frame redraws the row
    }

    private TextView row(DynamicListActivity feed, int id) {
        RecyclerView list = feed.findViewById(R.id.list_view);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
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
        assertEquals("1", row(feed, R.id.dynamic_list_item_love_num).getText().toString());

        tapLike(feed);
        assertEquals("", row(feed, R.id.dynamic_list_item_love_num).getText().toString());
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
}
