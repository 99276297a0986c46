/*
 * Tests the feed and the screens its rows lead to, against the fake backend. post creates posts
 * through the backend API as the author. The signed-in user then opens the feed and taps rows with
 * tapRow, which first idles the main looper long enough to get past a library quick-tap guard
 * whose last-tap time outlives each test. Results are read from visible texts, started intents,
 * toasts, the server's call log and server state. Some screens are checked by launching again with
 * the same intent, so that what is shown comes from the server and not from memory.
 */
package com.lanlarex.qy.dynamic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.live.LiveTestSupport;
import com.lanlarex.qy.me.activity.UserInfoActivity;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Profile;

/**
 * The feed and what its posts lead to: likes, topics, translation, reports, the author's profile
 * and comments.
 */
public class DynamicListActivityTest extends AppTest {

    /** Publishes a post for user on the backend, as their app would; more ("key", value) is added to the form. */
    private String post(BackendServer.User user, String content, String... more) throws Exception {
        // Every post is a picture post with one image. For example, post(anna, "Old but loved",
        // "topicId", "1") sends eight values ending in topicId, 1. The method returns the
        // dynamic_id from the response.
        String[] form = {"type", "pic", "imgs", "a.jpg", "content", content};
        // copyOf lengthens the array with nulls, and arraycopy then fills those slots with the
        // extra pairs.
        String[] all = java.util.Arrays.copyOf(form, form.length + more.length);
        System.arraycopy(more, 0, all, form.length, more.length);
        return LiveTestSupport.call(server, user, "/feed/dynamic/add", all).getAsJsonObject("data").get("dynamic_id").getAsString();
    }

    private DynamicListActivity openFeed() throws Exception {
        return launch(DynamicListActivity.class, new Intent(app, DynamicListActivity.class));
    }

    /**
     * A static counter keeps counting across the tests in the class, like the guard's memory. Each
     * tap idles 2^taps seconds (2 s, then 4 s, then 8 s), so every wait is longer than all earlier
     * ones together.
     */
    private static int taps;

    /**
     * Taps the first row's heart, later than any earlier tap (the picker library's quick-tap
     * guard drops taps close to the last one, which it keeps across tests).
     */
    private void tapLike(DynamicListActivity feed) throws Exception {
        tapRow(feed, 0, R.id.dynamic_list_item_love);
    }

    /** Taps the view id (0: the row itself) of a row of the activity's list, past the quick-tap guard. */
    private static View tapRow(Activity screen, int row, int id) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1L << ++taps));
        // Only laid-out rows have a view holder, so the row must be on screen; every caller here
        // uses a row at the top.
        View item = ((RecyclerView) screen.findViewById(R.id.list_view)).findViewHolderForAdapterPosition(row).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
        settle(1000);
        return item;
    }

    /** The post texts of a list's rows, top to bottom. */
    private static List<String> contents(RecyclerView list) {
        // Only children currently attached to the list are read; rows with no content view are
        // skipped.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.dynamic_list_item_content);
            if (content != null) {
                texts.add(content.getText().toString());
            }
        }
        return texts;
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
        // The feed is opened again so the like count comes from the server and not from the first
        // screen's local state.
        feed = openFeed();
        assertTrue(visibleTexts(feed).contains("1")); // the like count

        tapLike(feed);
        feed = openFeed();
        assertFalse(visibleTexts(feed).contains("1"));
        // Only the second tap, which takes the like back, may send an unzan request.
        assertEquals(1, server.calls.stream().filter("/feed/social/unzan"::equals).count());
    }

    @Test
    public void ownPostCannotBeLiked() throws Exception {
        post(signIn(), "My own day");

        DynamicListActivity feed = openFeed();
        tapLike(feed);

        assertEquals(app.getString(R.string.does_not_support_likes), ShadowToast.getTextOfLatestToast());
        // On one's own post the toast is shown and no zan request is sent.
        assertFalse(server.calls.contains("/feed/social/zan"));
    }

    @Test
    public void aGiftFromAPostsGiftButtonIsPaidAndListedUnderThePost() throws Exception {
        BackendServer.User anna = server.newUser();
        anna.nickname = "Anna";
        post(anna, "Sunset at the sea");
        BackendServer.User me = signIn();
        // Sending "Rose 10" should leave 90 coins and credit the author with 10 beans.
        backend.Pay.addCoins(server, me.uid, 100);
        launch(com.lanlarex.qy.main.activity.MainActivity.class, new Intent(app, com.lanlarex.qy.main.activity.MainActivity.class));
        // Drains the screens MainActivity starts on launch, so the next nextStarted returns the
        // detail intent from the gift button.
        while (nextStarted() != null) {
            // the screens of the start
        }
        RecyclerView list = openFeed().findViewById(R.id.list_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dynamic_list_item_gift_parent).performClick();
        Intent toDetail = nextStarted();
        DynamicDetailActivity detail = launch(DynamicDetailActivity.class, toDetail);
        // The detail screen opens with the gift panel, which is read as the most recent dialog.
        android.app.Dialog panel = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        LiveTestSupport.findText(panel.getWindow().getDecorView(), "Rose 10").performClick();
        panel.findViewById(R.id.gift_dialog_send).performClick();
        settle(1000);
        assertEquals("Gift sent", ShadowToast.getTextOfLatestToast());
        assertTrue(visibleTexts(detail).toString(), visibleTexts(detail).stream().anyMatch(s -> s.contains("“Rose” X1")));
        assertEquals(90, backend.Pay.coins(server, me.uid));
        assertEquals(10, backend.Pay.wallet(server, anna.uid).bean);

        // Launching again with the same intent checks that the gift was stored on the server
        // rather than only shown once.
        DynamicDetailActivity again = launch(DynamicDetailActivity.class, toDetail);
        assertTrue("the post keeps the gift: " + visibleTexts(again), visibleTexts(again).stream().anyMatch(s -> s.contains("“Rose” X1")));
        View row = ((RecyclerView) openFeed().findViewById(R.id.list_view)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("the post counts the gift", "1", ((TextView) row.findViewById(R.id.dynamic_list_item_gift_num)).getText().toString());
        assertEquals("the gift row is counted among the comments", "1", ((TextView) row.findViewById(R.id.dynamic_list_item_msg_num)).getText().toString());
    }

    @Test
    public void aPostOfAnAuthorWhoseRoomIsOpenOpensTheRoomThenTheDetailOnceItEnds() throws Exception {
        BackendServer.User anna = server.newUser();
        post(anna, "Come to my live");
        // Anna opens a live room, so tapping her post should lead into that room instead of the
        // post.
        String roomId = LiveTestSupport.call(server, anna, "/live/party/create_room", "roomName", "Anna live",
                "type", "2").getAsJsonObject("data").get("roomId").getAsString();
        signIn();
        tapRow(openFeed(), 0, 0);
        Intent next = nextStarted();
        assertEquals(com.lanlarex.qy.live.activity.LiveRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(roomId, next.getStringExtra("room-id"));

        // Once Anna leaves the room, the same tap opens the post's detail.
        LiveTestSupport.call(server, anna, "/live/party/leave_room", "roomId", roomId);
        tapRow(openFeed(), 0, 0);
        assertEquals(DynamicDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void topicLabelOpensTheTopicWithHotAndNewPosts() throws Exception {
        BackendServer.User anna = server.newUser();
        String loved = post(anna, "Old but loved", "topicId", "1");
        post(anna, "Fresh one", "topicId", "1");
        // Both posts are in topic 1 and only the older one is liked. The hot page (0) therefore
        // lists it first, while the new page (1) lists the newest first.
        LiveTestSupport.call(server, signIn(), "/feed/social/zan", "dynamic_id", loved);

        tapRow(openFeed(), 0, R.id.tvTopic);
        TopicSquareDetialActivity topic = launch(TopicSquareDetialActivity.class, nextStarted());
        assertTrue(visibleTexts(topic).containsAll(List.of("#Travel", "1")));
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) topic.findViewById(R.id.viewPager)).getAdapter();
        assertEquals(List.of("Old but loved", "Fresh one"),
                contents(pages.getItem(0).getView().findViewById(R.id.topic_dynamic_recycler)));
        assertEquals(List.of("Fresh one", "Old but loved"),
                contents(pages.getItem(1).getView().findViewById(R.id.topic_dynamic_recycler)));
    }

    @Test
    public void postIsTranslatedIntoTheReadersLanguage() throws Exception {
        post(server.newUser(), "Good morning friends");
        // The reader's language is set on the server before the feed is opened.
        Profile.info(server, signIn().uid).lang = "zh-CN";

        DynamicListActivity feed = openFeed();
        tapRow(feed, 0, R.id.dynamic_list_item_translate);
        assertTrue(visibleTexts(feed).contains("早上好 朋友们"));
    }

    @Test
    public void postsAuthorIsReported() throws Exception {
        BackendServer.User anna = server.newUser();
        post(anna, "Buy cheap coins here");
        BackendServer.User me = signIn();

        tapRow(openFeed(), 0, R.id.dynamic_list_item_options);
        // The options dialog leads to a report dialog; picking its first reason and confirming
        // sends the report.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dynamic_item_options_report).performClick();
        settle(1000);
        Dialog report = ShadowDialog.getLatestDialog();
        ((RecyclerView) report.findViewById(R.id.dialog_avchat_video_report_recyclerview))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        report.findViewById(R.id.dialog_avchat_video_report_ok_btn).performClick();
        settle(1000);

        assertEquals(app.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        // If the server has no reports yet, the state call creates an empty list.
        List<Profile.Report> reports = server.state("reports", ArrayList::new);
        assertEquals(anna.uid, reports.get(0).touid);
        assertEquals(me.uid, reports.get(0).uid);
    }

    @Test
    public void usersPostsShowOnTheirProfileAndOpenTheDetail() throws Exception {
        BackendServer.User anna = server.newUser();
        post(anna, "Sunset at the sea");
        signIn();

        UserInfoActivity profile = launch(UserInfoActivity.class,
                new Intent(app, UserInfoActivity.class).putExtra("touid", (int) anna.uid));
        assertTrue(visibleTexts(profile).contains("Sunset at the sea"));
        tapRow(profile, 0, 0);
        DynamicDetailActivity detail = launch(DynamicDetailActivity.class, nextStarted());
        assertTrue(visibleTexts(detail).contains("Sunset at the sea"));
    }

    @Test
    public void commentIsKeptWhenThePostIsOpenedAgain() throws Exception {
        post(server.newUser(), "Sunset at the sea");
        signIn();
        SessionHelper.loginIm(); // comments go out as IM messages

        tapRow(openFeed(), 0, R.id.dynamic_list_item_msg_parent);
        Intent toDetail = nextStarted();
        launch(DynamicDetailActivity.class, toDetail);
        DynamicCommentActivity comment = launch(DynamicCommentActivity.class, nextStarted());
        ((EditText) comment.findViewById(R.id.editTextMessage)).setText("What a view");
        // Sending is guarded like the row taps, so the same growing wait is used here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1L << ++taps));
        comment.findViewById(R.id.buttonSendMessage).performClick();
        settle(2000);
        assertTrue(comment.isFinishing());

        DynamicDetailActivity again = launch(DynamicDetailActivity.class, toDetail);
        assertTrue(visibleTexts(again).contains("What a view"));
        // The comment's time must appear as the relative text "Just now".
        assertTrue("the comment's time is shown as text: " + visibleTexts(again), visibleTexts(again).contains("Just now"));
    }
}
