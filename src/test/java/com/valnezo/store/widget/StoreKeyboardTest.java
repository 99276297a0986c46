/*
 * Runs the sticker keyboard inside the one-to-one chat screen against the local sticker backend
 * from ImTest, with a signed-in user and a peer. Tests open the chat, tap the keyboard button and
 * wait for the Hot tab, then click tabs, cells and message rows. They check what lands in the
 * input, the chat rows, the started Intents or the database. Much of the work runs on the SDK's
 * worker and request threads, so waitFor advances the main looper between checks, and sdkIdle
 * drains those threads when an earlier request must land first.
 */
package com.valnezo.store.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.data.EmojiDatabase;
import com.ixdetec.bqmmsdk.ui.error.ErrorView;
import com.ixdetec.bqmmsdk.ui.error.PromotionLayout;
import com.lanlarex.qy.bqmm.BQMMContent;
import com.lanlarex.qy.msg.ImTest;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.lanlarex.qy.msg.session.extension.BQMMValneZoAttachment;
import com.netease.nim.uikit.business.session.activity.P2PDialogMessageActivity;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qy.vicq.R;
import com.valnezo.a.c.request.HttpExecutor;
import com.valnezo.core.network.Session;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.PromotionManager;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.store.StoreFacade;
import com.valnezo.store.activity.DTStoreEmojiDetailActivity;
import com.valnezo.store.activity.DTStorePackageDetailActivity;
import com.valnezo.store.activity.DTStorePackageSettingActivity;
import com.valnezo.store.activity.StoreScreensTest;
import com.valnezo.store.session.SessionCodec;
import com.valnezo.store.ui.view.OverlayView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Stickers;

/** The sticker keyboard in the one-to-one chat, on the sticker servers' stand-in. */
public class StoreKeyboardTest extends ImTest {
    /**
     * Sticker backend state that tests seed before acting: packages, collections, GIFs, promotions
     * and the launch page.
     */
    Stickers stickers;
    BackendServer.User me;
    BackendServer.User peer;

    /**
     * Each turn also runs 200 ms of main looper time, so posted UI work and delayed tasks make
     * progress between checks.
     */
    static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            settle(50);
        }
    }

    /**
     * Waits until the SDK's worker thread, then both its request threads, have run what they were
     * given: the two marks hold one request thread each, so all that was queued before them is done.
     */
    static void sdkIdle() throws InterruptedException {
        // The mark is posted from inside a post, so it runs after everything queued before the
        // first post and after anything those tasks queued in turn.
        CountDownLatch worker = new CountDownLatch(1);
        BackgroundThread.handler.post(() -> BackgroundThread.handler.post(worker::countDown));
        worker.await(5, TimeUnit.SECONDS);
        CountDownLatch both = new CountDownLatch(2);
        // Each task counts down and then blocks until both have, so the outer wait ends only once
        // two request threads are running these marks at the same time.
        for (int i = 0; i < 2; i++) {
            HttpExecutor.runInBackground(() -> {
                both.countDown();
                try {
                    both.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            });
        }
        both.await(10, TimeUnit.SECONDS);
    }

    /**
     * Collects, depth first, every view of the type that is itself VISIBLE; it still descends into
     * hidden groups, so a visible child of a GONE parent is included.
     */
    static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /**
     * Returns the first visible TextView, subclasses such as Button included, whose text equals
     * the given string, or null.
     */
    static TextView find(View root, String text) {
        for (TextView t : all(root, TextView.class, new ArrayList<>())) {
            if (text.contentEquals(t.getText())) {
                return t;
            }
        }
        return null;
    }

    @Before
    public void noPackages() {
        // Each test starts with no downloaded packages, a fresh handle on the backend's sticker
        // data, a signed-in user and the peer.
        stickers = Stickers.of(server);
        for (EmojiPackage p : EmojiDatabase.getInstance().queryPackages()) {
            EmojiDatabase.getInstance().removePackage(p.getGuid());
        }
        me = signInIm();
        peer = peer("Lily");
    }

    P2PDialogMessageActivity openChat() throws InterruptedException {
        return launch(P2PDialogMessageActivity.class,
                SessionHelper.createP2PIntent(app, String.valueOf(peer.uid), null, peer.nickname));
    }

    DTStoreKeyboard openKeyboard(Activity chat) throws InterruptedException {
        DTStoreKeyboard keyboard = chat.findViewById(R.id.input_sticker_keyboard);
        chat.findViewById(R.id.buttonStickerKeyboard).performClick();
        // The Hot tab is the sign that the tab bar has been filled; the wait allows up to 8 s.
        waitFor(() -> find(keyboard.tabBar, "Hot") != null, 8000);
        return keyboard;
    }

    static void layout(Activity chat) {
        chat.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        chat.getWindow().getDecorView().layout(0, 0, 720, 1280);
    }

    /** The sticker rows of the chat: the codes they show. */
    static List<String> shownStickers(Activity chat) {
        // Lays the chat out so the message list has created its rows, then returns each visible
        // message view's text, which is the sticker code.
        layout(chat);
        List<String> codes = new ArrayList<>();
        for (DTStoreMessageView v : all(chat.getWindow().getDecorView(), DTStoreMessageView.class, new ArrayList<>())) {
            codes.add(v.getText().toString());
        }
        return codes;
    }

    @Test
    public void theChatsKeyboardShowsItsTabsTypesEmojisAndSendsASticker() throws Exception {
        StoreScreensTest.download("k1", "Birds", "tweet", "chirp");
        P2PDialogMessageActivity chat = openChat();
        DTStoreKeyboard keyboard = openKeyboard(chat);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        waitFor(() -> find(keyboard.tabBar, "Birds") != null, 3000);
        for (String tab : new String[] {"Shop \u2022", "Hot", "Emoji", "Saved", "Birds"}) {
            assertNotNull(tab, find(keyboard.tabBar, tab));
        }
        assertEquals("the keyboard opens on the emoji tab", -2, keyboard.tabBar.getSelected());
        // Clicks the last TextView cell on the emoji page; its text must land in the message input
        // unchanged.
        List<TextView> cells = all(keyboard.pageController, TextView.class, new ArrayList<>());
        TextView emoji = cells.get(cells.size() - 1);
        emoji.performClick();
        EditText input = chat.findViewById(R.id.editTextMessage);
        assertEquals(emoji.getText().toString(), input.getText().toString());

        find(keyboard.tabBar, "Birds").performClick();
        waitFor(() -> find(keyboard.pageController, "chirp") != null, 3000);
        // A tap on a package sticker sends it: after 800 ms the chat shows exactly one sticker
        // row, chirp.
        find(keyboard.pageController, "chirp").performClick();
        settle(800);
        assertEquals(List.of("chirp"), shownStickers(chat));

        find(keyboard.tabBar, "Shop \u2022").performClick();
        // The Shop tab starts the store's package settings screen.
        assertEquals(DTStorePackageSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aTappedStickerOpensItsDetailWhoseDownloadJoinsTheKeyboard() throws Exception {
        BQMMValneZoAttachment attachment = new BQMMValneZoAttachment();
        stickers.addPackage("owls", "Owls", "Ada", "hoot", "blink");
        // The peer's message carries the encoded code hoot of the owls package seeded on the
        // backend.
        attachment.setBQMMContent(new BQMMContent(1, new SessionCodec("hoot", null).encode()));
        sendAs(peer, me, MessageBuilder.createCustomMessage(String.valueOf(me.uid), SessionTypeEnum.P2P, "[sticker]", attachment, null));
        SessionHelper.loginIm();
        P2PDialogMessageActivity chat = openChat();
        layout(chat);
        View row = all(chat.getWindow().getDecorView(), DTStoreMessageView.class, new ArrayList<>()).get(0);
        // Climbs from the sticker view to the row's content view, whose click opens the sticker's
        // detail.
        while (row.getId() != R.id.message_item_content) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent detail = nextStarted();
        assertEquals(DTStoreEmojiDetailActivity.class.getName(), detail.getComponent().getClassName());
        DTStoreEmojiDetailActivity screen = launch(DTStoreEmojiDetailActivity.class, detail);
        List<DTStoreDownloadButton> download = all(screen.getWindow().getDecorView(), DTStoreDownloadButton.class, new ArrayList<>());
        // The download button becomes enabled once the detail has loaded the package from the
        // backend.
        waitFor(() -> download.get(0).isEnabled(), 5000);
        assertTrue(visibleTexts(screen).toString(), visibleTexts(screen).contains("Owls"));
        download.get(0).performClick();
        // The download is done once owls is in the database; the keyboard then gains an Owls tab
        // showing its stickers.
        waitFor(() -> EmojiDatabase.getInstance().queryPackage("owls") != null, 8000);

        DTStoreKeyboard keyboard = openKeyboard(chat);
        waitFor(() -> find(keyboard.tabBar, "Owls") != null, 3000);
        find(keyboard.tabBar, "Owls").performClick();
        waitFor(() -> find(keyboard.pageController, "blink") != null, 3000);
        assertNotNull("the store's stickers of the package", find(keyboard.pageController, "hoot"));
    }

    @Test
    public void aPackageDownloadedFromTheHotTabKeepsItsAuthor() throws Exception {
        P2PDialogMessageActivity chat = openChat();
        DTStoreKeyboard keyboard = openKeyboard(chat);
        find(keyboard.tabBar, "Hot").performClick();
        // After Download on the hot list, the keyboard gains a Cats tab, and the detail for id
        // cats must show the author name the backend gave.
        waitFor(() -> find(keyboard.pageController, "Download") != null, 3000);
        find(keyboard.pageController, "Download").performClick();
        waitFor(() -> find(keyboard.tabBar, "Cats") != null, 8000);
        settle(200);

        DTStorePackageDetailActivity screen = launch(DTStorePackageDetailActivity.class,
                new Intent(app, DTStorePackageDetailActivity.class).putExtra("package_id", "cats"));
        waitFor(() -> visibleTexts(screen).contains("Mia"), 3000);
        assertTrue(visibleTexts(screen).toString(), visibleTexts(screen).contains("Mia"));
        ((View) find(screen.getWindow().getDecorView(), "Mia").getParent()).performClick();
        assertEquals("a-cats", nextStarted().getStringExtra("author_guid"));
    }

    @Test
    public void aStickerTheStoreDoesNotKnowShowsAsUnavailable() throws Exception {
        DTStoreEmojiDetailActivity screen = launch(DTStoreEmojiDetailActivity.class, new Intent(app,
                DTStoreEmojiDetailActivity.class).putExtra("emoji_code", new SessionCodec("nope", null).encode()));
        View root = screen.getWindow().getDecorView();
        waitFor(() -> !all(root, ErrorView.class, new ArrayList<>()).isEmpty(), 5000);
        assertFalse(all(root, ErrorView.class, new ArrayList<>()).isEmpty());
        assertFalse("nothing to download", all(root, DTStoreDownloadButton.class, new ArrayList<>()).get(0).isEnabled());
    }

    @Test
    public void theSavedTabShowsTheCollectionOfTheServer() throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("guid", "c1");
        item.addProperty("emoji_type", "emoji");
        item.addProperty("emoji_data", "purr");
        // The backend collection is keyed by the session's open id and holds one emoji entry,
        // purr.
        stickers.collections.put(Session.openId(app), new ArrayList<>(List.of(item)));
        // The collection is loaded once, when the app starts: start the store again now that the server holds one.
        StoreFacade.initialize(app, SdkCore.appId, SdkCore.appSecret);
        P2PDialogMessageActivity chat = openChat();
        DTStoreKeyboard keyboard = openKeyboard(chat);
        find(keyboard.tabBar, "Saved").performClick();
        // A Saved cell's text joins type and data with a newline, emoji then purr; tapping it
        // sends purr as a sticker.
        waitFor(() -> find(keyboard.pageController, "emoji\npurr") != null, 5000);
        find(keyboard.pageController, "emoji\npurr").performClick();
        settle(800);
        assertEquals(List.of("purr"), shownStickers(chat));
    }

    @Test
    public void aTapOnTheInputOpensTheGifSearchOnlyWhenTheConfigSaysSo() throws Exception {
        P2PDialogMessageActivity chat = openChat();
        // The shadow of the window manager lists the added windows; the last one is where a popup
        // would appear.
        ShadowWindowManagerImpl windows = Shadow.extract(chat.getWindowManager());
        chat.findViewById(R.id.editTextMessage).performClick();
        // With the default config, a tap on the input adds no overlay.
        assertTrue(all(windows.getViews().get(windows.getViews().size() - 1), OverlayView.class, new ArrayList<>()).isEmpty());

        stickers.gifs.add(new String[] {"g-spin", "spin around", "120", "160"});
        stickers.defaultLaunchPage = "gif";
        // Restarting the promotion manager fetches the new config with launch page gif; the wait
        // makes sure it was applied before the input is tapped again.
        PromotionManager.start(app, SdkCore.appId, SdkCore.appSecret);
        waitFor(() -> PromotionManager.getConfig() != null && "gif".equals(PromotionManager.getConfig().defaultLaunchPage), 5000);
        chat.findViewById(R.id.editTextMessage).performClick();
        OverlayView popup = all(windows.getViews().get(windows.getViews().size() - 1), OverlayView.class, new ArrayList<>()).get(0);
        // the popup opens on the trending GIFs; the user searches once they are in
        waitFor(() -> all(popup, ImageView.class, new ArrayList<>()).size() == 3, 5000);
        EditText search = all(popup, EditText.class, new ArrayList<>()).get(0);
        search.setText("spin");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search for spin narrows the popup to one image, the seeded g-spin.
        waitFor(() -> all(popup, ImageView.class, new ArrayList<>()).size() == 1, 5000);
        all(popup, ImageView.class, new ArrayList<>()).get(0).performClick();
        settle(800);
        // The first message from history must be the sent GIF: its content ends with the g-spin
        // file path and its height is the seeded 160.
        BQMMContent sent = ((BQMMValneZoAttachment) history().get(0).getAttachment()).getBQMMContent();
        assertTrue(sent.getContent(), sent.getContent().endsWith("/sticker/files/g-spin.gif.png"));
        assertEquals(160, sent.getHeight());
    }

    @Test
    public void aPromotionPageOfTheEmojiTabOpensItsPageAndCloses() throws Exception {
        // the config fetch of the app's start ends before the server's promotions change, so its answer lands first
        sdkIdle();
        Stickers.Promotion promotion = new Stickers.Promotion();
        // A promotion for the innerEmojiTab entrance with a local URL; the restart picks it up,
        // and the wait checks that findEntrance sees it.
        promotion.entrance = "innerEmojiTab";
        promotion.url = server.baseUrl() + "promo";
        stickers.promotions.add(promotion);
        PromotionManager.start(app, SdkCore.appId, SdkCore.appSecret);
        waitFor(() -> PromotionManager.getConfig() != null && PromotionManager.getConfig().findEntrance("innerEmojiTab") != null, 5000);
        P2PDialogMessageActivity chat = openChat();
        DTStoreKeyboard keyboard = openKeyboard(chat);
        // The > cell on the emoji page opens the promotion page; its image starts the web page
        // with the promotion url, and its close button removes the page.
        find(keyboard.pageController, ">").performClick();
        waitFor(() -> !all(keyboard.pageController, PromotionLayout.class, new ArrayList<>()).isEmpty(), 3000);
        PromotionLayout page = all(keyboard.pageController, PromotionLayout.class, new ArrayList<>()).get(0);
        page.imageView.performClick();
        Intent web = nextStarted();
        assertEquals(DTWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(promotion.url, web.getStringExtra("url"));
        page.closeButton.performClick();
        waitFor(() -> all(keyboard.pageController, PromotionLayout.class, new ArrayList<>()).isEmpty(), 3000);
        assertFalse(all(keyboard.pageController, PromotionLayout.class, new ArrayList<>()).size() > 0);
    }

    /**
     * Queries up to 50 messages of the chat with the peer, anchored on an empty message at time 0
     * in the QUERY_OLD direction, and adds the callback's result to the returned list.
     */
    private List<com.netease.nimlib.sdk.msg.model.IMMessage> history() {
        List<com.netease.nimlib.sdk.msg.model.IMMessage> out = new ArrayList<>();
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).queryMessageListEx(
                MessageBuilder.createEmptyMessage(String.valueOf(peer.uid), SessionTypeEnum.P2P, 0),
                com.netease.nimlib.sdk.msg.model.QueryDirectionEnum.QUERY_OLD, 50, true)
                .setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<List<com.netease.nimlib.sdk.msg.model.IMMessage>>() {
                    @Override
                    public void onResult(int code, List<com.netease.nimlib.sdk.msg.model.IMMessage> result, Throwable e) {
                        out.addAll(result);
                    }
                });
        return out;
    }
}
