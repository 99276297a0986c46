/*
 * Checks the user's collection against a saved list while the sticker API is unreachable. The
 * @Before step waits for the collection load from the app's own start and writes an open id and a
 * two-item list into the manager's storage. It then initializes the store again, so the facade
 * calls answer from that list. The exists and add helpers turn the facade's callbacks into a
 * string (the boolean, added, or failed with the code) and poll for it.
 */
package com.valnezo.store.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanlarex.qy.AppTest;
import com.valnezo.core.network.Session;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.StoreFacade;
import com.valnezo.store.StoreManager;
import com.valnezo.store.manager.CollectionManager.EmojiType;
import com.valnezo.store.session.SessionCodec;
import com.valnezo.store.visible.callback.CollectionExistsCallback;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The user's saved stickers: the last synced list serves the device while the server is unreachable. */
public class CollectionSyncTest extends AppTest {

    static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(50);
        }
    }

    /**
     * What the last successful /user/collect/list left on the device for this user, at the next
     * start with the sticker servers out of reach. The load the app's own start made has ended
     * first (it may have reached the stand-in and stored that list).
     */
    @Before
    public void lastSyncThenServersDown() throws InterruptedException {
        app.getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE).edit()
                .putString("sticker_api_url", "http://127.0.0.1:1/").commit();
        CollectionManager started = StoreManager.collectionManager();
        waitFor(() -> !started.loading, 10000);
        started.storage.putString(CollectionManager.CollectionKey.OPEN_ID, Session.openId(app));
        // One emoji entry with data meow and one gif entry with data gif-9; the checks below look
        // up exactly these.
        started.storage.putString(CollectionManager.CollectionKey.LIST,
                "[{\"guid\":\"c1\",\"emoji_type\":\"emoji\",\"emoji_data\":\"meow\"},"
                        + "{\"guid\":\"c2\",\"emoji_type\":\"gif\",\"emoji_data\":\"gif-9\"}]");
        StoreFacade.initialize(app, SdkCore.appId, SdkCore.appSecret);
    }

    String exists(EmojiType type, String data) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        StoreFacade.checkCollectionExists(type, data, new CollectionExistsCallback() {
            @Override
            public void onSuccess(boolean exists) {
                answer.set(String.valueOf(exists));
            }

            @Override
            public void onFailure(int code, String message) {
                answer.set("failed " + code);
            }
        });
        waitFor(() -> answer.get() != null, 3000);
        return answer.get();
    }

    String add(EmojiType type, String data) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        StoreFacade.addToCollection(type, data, new DTOutcomeListener() {
            @Override
            public void onSuccess() {
                answer.set("added");
            }

            @Override
            public void onFailure(int code, String message) {
                answer.set("failed " + code);
            }
        });
        waitFor(() -> answer.get() != null, 10000);
        return answer.get();
    }

    @Test
    public void checksAnswerFromTheStoredListMatchingStickersOnTheirDecodedCode() throws Exception {
        // Sticker data is passed encoded and matched on its decoded payload, so the encoding of
        // meow finds the emoji entry; GIF data is compared as given.
        assertEquals("true", exists(EmojiType.STICKER, new SessionCodec("meow", null).encode()));
        assertEquals("true", exists(EmojiType.GIF, "gif-9"));
        // Type matters: gif-9 exists only as a gif entry, so asked for as a sticker it is not
        // found.
        assertEquals("a GIF id is not a sticker", "false", exists(EmojiType.STICKER, "gif-9"));
        assertEquals("false", exists(EmojiType.STICKER, "woof"));
    }

    @Test
    public void addingRefusesADuplicateAndReportsTheUnreachableServer() throws Exception {
        // Adding meow, which is already in the list, is refused with code 2.
        assertEquals("failed 2", add(EmojiType.STICKER, new SessionCodec("meow", null).encode()));
        // woof is new, so the add needs the server; the test only requires an answer other than
        // added, and afterwards the list must still lack woof.
        String answer = add(EmojiType.STICKER, "woof");
        assertNotNull("the caller hears how the add ended", answer);
        org.junit.Assert.assertNotEquals("added", answer);
        assertEquals("the list stays as it was", "false", exists(EmojiType.STICKER, "woof"));
    }
}
