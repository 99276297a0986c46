/*
 * Tests the contact list by seeding the server's follow graph and message counts through
 * server.state, then opening the activity with a tab code. Rows are located through their visible
 * text. find() searches the view tree depth first. rowOf() climbs from the matched text to the
 * nearest ancestor that holds the wanted child view, then returns that child. The follow-back test
 * writes through the live follows set, and the sort test drives the sort dialog and reloads the
 * list.
 */
package com.lanlarex.qy.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlarex.qy.msg.ImTest;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;

/** Contacts as the "me" tab opens them: fans (follow back), follows, close friends and their sort. */
public class ContactListActivityTest extends ImTest {
    /**
     * Going by the tests below, the "fans" extra picks the tab: "0" is close friends, "1" is
     * follows and "2" is fans. pass(1000) lets the list load.
     */
    private ContactListActivity open(String tab) throws InterruptedException {
        Intent intent = new Intent(app, ContactListActivity.class);
        intent.putExtra("fans", tab);
        ContactListActivity a = launch(ContactListActivity.class, intent);
        pass(1000);
        return a;
    }

    private Set<Long> follows(long uid) {
        Map<Long, Set<Long>> all = server.state("follows", HashMap::new);
        // Maps each follower's uid to the uids they follow. computeIfAbsent returns the live set
        // held by the server state, so adding to it changes the server and reading it sees follows
        // made through the UI. LinkedHashSet keeps insertion order.
        return all.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    /** The list row that shows {@code text}. */
    private static View rowOf(Activity a, String text, int childId) {
        // Uses the first TextView whose text matches. If no text matches, v is null and the loop
        // throws.
        View v = find(a.getWindow().getDecorView(), text);
        // The loop stops only when an ancestor contains childId. The text must sit inside a row
        // that has that child; otherwise the climb runs past the decor view and throws.
        while (v.findViewById(childId) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(childId);
    }

    /**
     * Pre-order depth-first search that returns the first match or null. A TextView is tested
     * before its children would be, though TextViews have none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void fansCanBeFollowedBackAndShowAmongFollows() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User ann = peer("Ann");
        BackendServer.User bob = peer("Bob");
        follows(ann.uid).add(me.uid);
        follows(bob.uid).add(me.uid);
        // Ann and Bob both follow me, but only Bob is followed back, so Ann's row still offers the
        // follow action.
        follows(me.uid).add(bob.uid);

        ContactListActivity fans = open("2");
        assertTrue(visibleTexts(fans).contains("Ann"));
        assertTrue(visibleTexts(fans).contains("Bob"));
        rowOf(fans, "Ann", R.id.follow_and_fans_item_state).performClick();
        settle(500);
        assertTrue(follows(me.uid).contains(ann.uid));

        ContactListActivity following = open("1");
        assertTrue(visibleTexts(following).contains("Ann"));
    }

    @Test
    public void closeFriendsAreThoseWhoWroteBothWays() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User carol = peer("Carol");
        BackendServer.User dan = peer("Dan");
        Map<Long, Map<Long, Integer>> counts = server.state("im_counts", HashMap::new);
        Map<Long, Map<Long, Long>> active = server.state("im_active", HashMap::new);
        // Carol has counts in both directions (3 and 2). Dan only has my 5 toward him.
        counts.computeIfAbsent(me.uid, k -> new HashMap<>()).put(carol.uid, 3);
        counts.computeIfAbsent(carol.uid, k -> new HashMap<>()).put(me.uid, 2);
        counts.computeIfAbsent(me.uid, k -> new HashMap<>()).put(dan.uid, 5);
        active.computeIfAbsent(me.uid, k -> new HashMap<>()).put(carol.uid, System.currentTimeMillis());
        active.computeIfAbsent(me.uid, k -> new HashMap<>()).put(dan.uid, System.currentTimeMillis());

        ContactListActivity close = open("0");
        assertTrue(visibleTexts(close).contains("Carol"));
        // Dan is left out because he never wrote back. Since he is absent, the "5" that must show
        // matches Carol's 3 + 2.
        assertTrue(!visibleTexts(close).contains("Dan"));
        assertTrue(visibleTexts(close).contains("5"));
    }

    @Test
    public void closeFriendsSortByLevelOrByLastActivity() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User carol = peer("Carol");
        BackendServer.User dan = peer("Dan");
        Map<Long, Map<Long, Integer>> counts = server.state("im_counts", HashMap::new);
        Map<Long, Map<Long, Long>> active = server.state("im_active", HashMap::new);
        counts.computeIfAbsent(me.uid, k -> new HashMap<>()).put(carol.uid, 5);
        counts.computeIfAbsent(me.uid, k -> new HashMap<>()).put(dan.uid, 1);
        counts.computeIfAbsent(carol.uid, k -> new HashMap<>()).put(me.uid, 5);
        counts.computeIfAbsent(dan.uid, k -> new HashMap<>()).put(me.uid, 1);
        // Carol ranks higher by count (5 each way, against Dan's 1 each way), while Dan is the
        // more recently active one (2000 against 1000). So the two sort orders must put them in
        // opposite places.
        active.computeIfAbsent(me.uid, k -> new HashMap<>()).put(carol.uid, 1000L);
        active.computeIfAbsent(me.uid, k -> new HashMap<>()).put(dan.uid, 2000L);

        ContactListActivity close = open("0");
        List<String> texts = visibleTexts(close);
        // The default order is by level, so Carol comes first.
        assertTrue(texts.indexOf("Carol") < texts.indexOf("Dan"));
        close.findViewById(R.id.top_right_img).performClick();
        TextView byLevel = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close_friend_sort_level);
        // The level option drawn in the dark 333333 color marks it as the current sort.
        assertEquals(app.getColor(R.color.color_black_333333), byLevel.getCurrentTextColor());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close_friend_sort_time).performClick();
        // Choosing sort by time reloads the list, after which Dan's later activity puts him first.
        pass(1000);
        texts = visibleTexts(close);
        assertTrue(texts.indexOf("Dan") < texts.indexOf("Carol"));
    }
}
