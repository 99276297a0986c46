/*
 * Runs the SDK after the app's own start (through AppTest), with the sticker API pointed at an
 * address that can't be reached. It covers store initialization, the promotion config, GIF parsing
 * and cached promotions. Work that finishes on other threads records its outcome into
 * AtomicReferences. waitFor then polls until a result lands or time runs out, and the assertions
 * check what was recorded.
 */
package com.valnezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanlarex.qy.AppTest;
import com.qy.vicq.R;
import com.valnezo.core.api.ResultCallback;
import com.valnezo.core.model.promotion.CachedPromotion;
import com.valnezo.core.network.PromotionListener;
import com.valnezo.core.storage.StorageUtils;
import com.valnezo.database.FileCache;
import com.valnezo.core.network.GifListener;
import com.valnezo.promotion.ImageInfo;
import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.sdk.model.request.SearchRequest;
import com.valnezo.sdk.util.JsonSupport;
import com.valnezo.store.StoreManager;

import org.junit.Before;
import org.junit.Test;

import dd.AppContext;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The SDK's start from the app, its promotion config and the GIF search client. */
public class StickerSdkTest extends AppTest {

    /**
     * Calls settle(50) between checks until the condition holds or ms milliseconds have passed; on
     * timeout it returns quietly, so the caller's next assertions report the failure.
     */
    static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(50);
        }
    }

    /** The sticker servers can't be reached (once the start's own config fetch has landed). */
    @Before
    public void serversDown() throws InterruptedException {
        // Gives the start's own config request a second to land, then writes the unreachable URL
        // with commit, which stores it synchronously before any test body runs.
        settle(1000);
        app.getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE).edit()
                .putString("sticker_api_url", "http://127.0.0.1:1/").commit();
    }

    @Test
    public void appStartInitializesTheStoreWithTheAppsCredentials() {
        assertTrue(StoreManager.isInitialized());
        assertSame("the store holds this start's application", app, StoreManager.getAccessToken());
        assertEquals(app.getString(R.string.sticker_app_id), SdkCore.appId);
        assertEquals(app.getString(R.string.sticker_app_secret), SdkCore.appSecret);
        assertNotNull(StoreManager.collectionManager());
        assertNotNull(StoreManager.dataManager());
    }

    @Test
    public void startLoadsTheStoredConfigAndKeepsItWhenTheServerIsUnreachable() throws Exception {
        // Seeds the stored config text before start, so the load has known values: launch page
        // recommend and interval 1234.
        JsonSupport.getInstance(app).put(JsonSupport.Key.CONFIG_TEXT,
                "{\"default_launch_page\":\"recommend\",\"codes_promotion_interval\":1234}");
        // With the in-memory config cleared, getConfig stays null until start has loaded it, so
        // the wait below proves the load happened.
        PromotionManager.cachedConfig = null;
        PromotionManager.start(app, "id", "secret");
        waitFor(() -> PromotionManager.getConfig() != null, 3000);
        assertNotNull(PromotionManager.getConfig());
        assertEquals("recommend", PromotionManager.getConfig().defaultLaunchPage);
        assertEquals(1234, PromotionManager.getConfig().codesPromotionInterval);
        // Gives the remote fetch to the unreachable URL 1.5 s to fail; the stored config must
        // still be in place afterwards.
        settle(1500);
        assertEquals("the failed remote fetch keeps the stored config",
                "recommend", PromotionManager.getConfig().defaultLaunchPage);
    }

    @Test
    public void gifSearchWithTheServerUnreachableReportsAFailure() throws Exception {
        AtomicReference<String> failure = new AtomicReference<>();
        AtomicReference<ImageInfo[]> loaded = new AtomicReference<>();
        SdkCore.loadItems(new SearchRequest(false, "cat", 0), false, 20, true, new ResultCallback() {
            @Override
            public void onLoaded(ImageInfo[] items) {
                loaded.set(items);
            }

            @Override
            public void onFailure(int code, String message) {
                failure.set(code + " " + message);
            }
        });
        waitFor(() -> failure.get() != null || loaded.get() != null, 10000);
        assertNull(loaded.get());
        assertNotNull("the caller hears of the failure", failure.get());
    }

    @Test
    public void gifAnswersParseIntoImagesAndABadAnswerIsAnError() {
        AtomicReference<ImageInfo[]> gifs = new AtomicReference<>();
        AtomicReference<Integer> error = new AtomicReference<>();
        GifListener listener = new GifListener() {
            @Override
            public void onResult(ImageInfo[] result) {
                gifs.set(result);
            }

            @Override
            public void onError(int code, String message) {
                error.set(code);
            }
        };
        // Feeds JSON straight into onSuccess with no network, so only parsing is tested: the first
        // entry carries guid, main and size, while the second has only image_type 2 and parses to
        // an image with no main.
        GifSearchCallback callback = new GifSearchCallback(AbstractCallback.CallbackContext.Current, listener);
        callback.onSuccess("{\"data_list\":[{\"guid\":\"g1\",\"text\":\"cat\",\"main\":\"http://x/1.gif\","
                + "\"width\":320,\"height\":160},{\"image_type\":2}]}");
        assertEquals(2, gifs.get().length);
        assertEquals("g1", gifs.get()[0].guid);
        assertEquals("http://x/1.gif", gifs.get()[0].main);
        assertEquals(160, gifs.get()[0].height);
        assertNull("a promotion entry carries no image", gifs.get()[1].main);
        // A body without data_list is reported through onError with code 500.
        callback.onSuccess("{\"msg\":\"no list\"}");
        assertEquals(Integer.valueOf(500), error.get());
    }

    @Test
    public void aFreshCachedPromotionAnswersLocallyAndAStaleOneAsksTheServer() throws Exception {
        PromotionManager.cachedConfig = null;
        FileCache<CachedPromotion> cache = new FileCache<>(
                StorageUtils.getPromotionDir(AppContext.get(), "promotions"), CachedPromotion.TYPE);
        CachedPromotion fresh = new CachedPromotion();
        fresh.type = 3;
        cache.put("3/fresh", fresh);
        CachedPromotion stale = new CachedPromotion();
        stale.type = 3;
        // 300001 ms is one millisecond past five minutes, the age at which the test expects
        // getPromotion to stop answering from the cache.
        stale.cachedAt = System.currentTimeMillis() - 300001L;
        cache.put("3/stale", stale);

        AtomicReference<String> answer = new AtomicReference<>();
        PromotionListener listener = new PromotionListener() {
            @Override
            public void success(CachedPromotion promotion) {
                answer.set("type " + promotion.type);
            }

            @Override
            public void failure(int code, String message) {
                answer.set("failed");
            }
        };
        PromotionManager.getPromotion(SdkCore.getWorker(), 3, "fresh", listener);
        // The fresh hit answers before getPromotion returns, so no wait is needed here.
        assertEquals("answered from the cache at once", "type 3", answer.get());
        answer.set(null);
        PromotionManager.getPromotion(SdkCore.getWorker(), 3, "stale", listener);
        waitFor(() -> answer.get() != null, 10000);
        assertEquals("older than 5 minutes: asked the unreachable server", "failed", answer.get());
        // A type 1 entry is expected to go to the server even when fresh, so it fails like the
        // stale one.
        CachedPromotion noPackage = new CachedPromotion();
        noPackage.type = 1;
        cache.put("1/gone", noPackage);
        answer.set(null);
        PromotionManager.getPromotion(SdkCore.getWorker(), 1, "gone", listener);
        waitFor(() -> answer.get() != null, 10000);
        assertEquals("fresh but without its package: asked the server too", "failed", answer.get());
    }
}
