/*
 * Drives the store's activities under Robolectric over packages written straight into the SDK's
 * EmojiDatabase. Each test starts from an empty database and launches a screen. It waits for the
 * screen's asynchronous load to show text, then lays the window out at 720 by 1280 so list rows
 * exist before it clicks them. Clicks that start other screens are checked through the next
 * started Intent. The detail and author screens are then launched from those Intents in turn.
 */
package com.valnezo.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.data.EmojiDatabase;
import com.ixdetec.bqmmsdk.resourceutil.StringResources;
import com.lanlarex.qy.AppTest;
import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.sdk.activity.ImageDetail;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The store's screens over the packages downloaded on the device (the store server is unreachable). */
public class StoreScreensTest extends AppTest {

    /**
     * Checks every settle(50) and gives up quietly at the deadline, leaving the caller's
     * assertions to fail.
     */
    static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(50);
        }
    }

    /** A package as a finished download leaves it in the SDK's database. */
    public static EmojiPackage download(String guid, String name, String... codes) {
        // Each emoji's guid is the package guid plus its code, and the code is also its text, so
        // tests find stickers on screen by code.
        EmojiPackage p = new EmojiPackage(guid, name);
        // Intro and author fields are derived from the name: Birds gives Birds intro, Author Birds
        // and Draws Birds, which later tests look for on screen.
        p.setIntro(name + " intro");
        p.setAuthorGUID("a-" + guid);
        p.setAuthorName("Author " + name);
        p.setAuthorDescription("Draws " + name);
        List<Emoji> emojis = new ArrayList<>();
        for (String code : codes) {
            Emoji e = new Emoji();
            e.setGuid(guid + code);
            e.setEmoCode(code);
            e.setEmoText(code);
            e.setPackageId(guid);
            emojis.add(e);
        }
        p.setEmojis(emojis);
        // Saving is what makes the package appear on the store screens; the keyboard tests reuse
        // this method.
        EmojiDatabase.getInstance().savePackage(p);
        return p;
    }

    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Measures and lays out the whole window at exactly 720 by 1280; ListView only creates its
        // child rows during layout, so getChildAt needs this first.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    static Button button(ViewGroup row) {
        // Returns the first direct child that is a Button, or null if there is none; nested views
        // are not searched.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Button) {
                return (Button) row.getChildAt(i);
            }
        }
        return null;
    }

    @Before
    public void noPackages() {
        // Removes every stored package so each test sees only what it downloads itself.
        for (EmojiPackage p : EmojiDatabase.getInstance().queryPackages()) {
            EmojiDatabase.getInstance().removePackage(p.getGuid());
        }
    }

    @Test
    public void myStickersListsTheDownloadsRemovesOneAndOpensADetail() throws Exception {
        download("p1", "Cats", "c1");
        download("p2", "Dogs", "d1");
        DTStorePackageSettingActivity screen = launch(DTStorePackageSettingActivity.class,
                new Intent(app, DTStorePackageSettingActivity.class));
        waitFor(() -> visibleTexts(screen).contains("Cats"), 3000);
        assertTrue(visibleTexts(screen).containsAll(List.of("My stickers", "Dogs", "Cats")));

        layout(screen);
        ViewGroup first = (ViewGroup) screen.listView.getChildAt(0);
        // Rows are newest first, so p2 (Dogs), saved after p1, is row 0.
        assertEquals("the newest download comes first", "Dogs", ((TextView) first.getChildAt(0)).getText().toString());
        // The row's button removes the package both from the list and from the database.
        button(first).performClick();
        waitFor(() -> !visibleTexts(screen).contains("Dogs"), 3000);
        assertFalse(visibleTexts(screen).contains("Dogs"));
        assertNull(EmojiDatabase.getInstance().queryPackage("p2"));

        // Lays out again because the list changed; row 0 is now Cats, whose click starts the
        // detail with package_id p1.
        layout(screen);
        ListView list = screen.listView;
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = nextStarted();
        assertEquals(DTStorePackageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p1", detail.getStringExtra("package_id"));
    }

    @Test
    public void packageDetailShowsALocalPackageAndLeadsToItsAuthor() throws Exception {
        download("p3", "Birds", "tweet", "chirp");
        DTStorePackageDetailActivity screen = launch(DTStorePackageDetailActivity.class,
                new Intent(app, DTStorePackageDetailActivity.class).putExtra("package_id", "p3"));
        waitFor(() -> visibleTexts(screen).contains("Birds"), 3000);
        layout(screen);
        List<String> texts = visibleTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("Birds", "Birds intro", "tweet", "chirp")));
        assertEquals(View.GONE, screen.errorView.getVisibility());
        // The package is already in the database, so the detail shows the downloaded text and
        // disables the download button.
        assertFalse("a downloaded package can't be downloaded again", screen.downloadButton.isEnabled());
        assertTrue(texts.contains(StringResources.Text.downloaded));

        // The author row leads to the author page; launched from that Intent, it shows the author
        // fields that download derived from the name.
        screen.headerView.authorLayout.performClick();
        Intent author = nextStarted();
        assertEquals(DTStoreAuthorHomepageActivity.class.getName(), author.getComponent().getClassName());
        DTStoreAuthorHomepageActivity page = launch(DTStoreAuthorHomepageActivity.class, author);
        assertTrue(visibleTexts(page).containsAll(List.of("Author Birds", "Draws Birds")));
    }

    @Test
    public void sortingSavesTheDraggedOrderWhenLeaving() throws Exception {
        download("s1", "One", "1");
        download("s2", "Two", "2");
        download("s3", "Three", "3");
        Intent intent = new Intent(app, DTStorePackageSortingActivity.class);
        // Built through a controller so the test can call pause, the step on which the dragged
        // order is saved.
        org.robolectric.android.controller.ActivityController<DTStorePackageSortingActivity> controller =
                org.robolectric.Robolectric.buildActivity(DTStorePackageSortingActivity.class, intent).setup();
        DTStorePackageSortingActivity screen = controller.get();
        // The drag below needs the adapter, so the test waits until it is set.
        waitFor(() -> screen.adapter != null, 3000);
        assertEquals(StringResources.Text.sortHint, screen.titleBar.titleView.getText().toString());
        // The expected order, Two, One, Three, is what moving the first row to the last place
        // gives when the list opens newest first, as Three, Two, One.
        screen.listView.drop(0, 2);
        // Pausing triggers the save; the wait polls the database until s3 is in the last place.
        controller.pause();
        waitFor(() -> "s3".equals(EmojiDatabase.getInstance().queryPackages().get(2).getGuid()), 3000);
        List<EmojiPackage> order = EmojiDatabase.getInstance().queryPackages();
        assertEquals("Two", order.get(0).getName());
        assertEquals("One", order.get(1).getName());
        assertEquals("Three", order.get(2).getName());
    }

    @Test
    public void sortingWithNothingDownloadedSaysSo() throws Exception {
        DTStorePackageSortingActivity screen = launch(DTStorePackageSortingActivity.class,
                new Intent(app, DTStorePackageSortingActivity.class));
        // With no packages, the title switches to the empty hint and the list is hidden.
        waitFor(() -> StringResources.Text.emptyHint.contentEquals(screen.titleBar.titleView.getText()), 3000);
        assertEquals(StringResources.Text.emptyHint, screen.titleBar.titleView.getText().toString());
        assertEquals(View.GONE, screen.listView.getVisibility());
    }

    @Test
    public void gifDetailAndPromotionPageOpenFromTheirExtras() throws Exception {
        ImageDetail gif = launch(ImageDetail.class, new Intent(app, ImageDetail.class)
                .putExtra("gif_url", server.baseUrl() + "sticker/files/g1.png").putExtra("gif_id", "g1"));
        assertNotNull(gif.findViewById(android.R.id.content));
        // The GIF detail only has to start from its extras without finishing itself and survive a
        // layout.
        assertFalse(gif.isFinishing());
        layout(gif);

        DTWebViewActivity web = launch(DTWebViewActivity.class, new Intent(app, DTWebViewActivity.class)
                .putExtra("url", server.baseUrl() + "promo"));
        // The WebView's shadow reports the URL it last loaded, which must equal the url extra.
        assertEquals(server.baseUrl() + "promo", shadowOf(findWebView(web)).getLastLoadedUrl());
        // Without a url extra, the page finishes itself at once.
        DTWebViewActivity none = launch(DTWebViewActivity.class, new Intent(app, DTWebViewActivity.class));
        assertTrue("no url: the page closes", none.isFinishing());
    }

    /**
     * Breadth-first walk from the decor view that returns the first WebView found, or null.
     */
    static android.webkit.WebView findWebView(Activity a) {
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(a.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof android.webkit.WebView) {
                return (android.webkit.WebView) v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    todo.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }
}
