/*
 * Runs the promotion SDK's server traffic. start posts config loading onto the background thread.
 * The loader restores a saved AppConfig2, applies its task intervals and schedules periodic
 * refreshes. The other methods send GIF and promotion requests through a Session, and two of them
 * first serve answers from file caches whose freshness window comes from that config.
 */
package com.valnezo.sdk;

import android.content.Context;

import dd.AppContext;
import com.valnezo.database.FileCache;
import com.valnezo.core.model.promotion.CachedPromotion;
import com.valnezo.sdk.core.entity.EmojiPackage2;
import com.valnezo.core.model.sticker.StickerMetadata;
import com.valnezo.core.network.EmojiPromotionListener;
import com.valnezo.core.network.GifListener;
import com.valnezo.core.network.PromotionListener;
import com.valnezo.core.network.Session;
import com.valnezo.promotion.AppConfig2;
import com.valnezo.a.c.request.HttpExecutor;
import com.valnezo.a.c.request.ResponseParser;
import com.valnezo.core.storage.StorageUtils;
import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.core.util.JsonArrayBuilder;
import com.valnezo.sdk.util.JsonSupport;
import com.valnezo.sdk.util.JsonWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PromotionManager {

    /**
     * Stays null until a saved config parses successfully. Callers that read it through getConfig
     * then fall back to a 300000 ms (five-minute) cache interval.
     */
    static AppConfig2 cachedConfig;

    public static void start(final Context context, final String appId, final String appSecret) {
        // Loading touches storage and JSON, so it runs on BackgroundThread's handler and not on
        // the caller's thread.
        BackgroundThread.handler.post(new Runnable() {
            @Override
            public void run() {
                loadConfig(context, appId, appSecret);
            }
        });
    }

    public static AppConfig2 getConfig() {
        return cachedConfig;
    }

    static void searchGifs(final Session session, CharSequence text, int offset, int limit, boolean associate, final GifListener callback) {
        // The query is sent as q, the offset as p and the limit as size. For example, text "cat",
        // offset 2 and limit 20 give q=cat, p=2, size=20 and association=true or false.
        HashMap<String, String> params = new HashMap<>();
        params.put("q", text.toString());
        params.put("p", String.valueOf(offset));
        params.put("size", String.valueOf(limit));
        params.put("association", String.valueOf(associate));
        session.get("/gifs/search/promotion", params, new GifSearchCallback(AbstractCallback.CallbackContext.Current, callback));
    }

    static void fetchTrendingGifs(final Session session, int offset, int limit, boolean associate, final GifListener callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(offset));
        params.put("size", String.valueOf(limit));
        params.put("association", String.valueOf(associate));
        // Trending takes no query text and runs its callback in the Heavy callback context, while
        // search uses Current.
        session.get("/gifs/trending/promotion", params, new GifTrendingCallback(AbstractCallback.CallbackContext.Heavy, callback));
    }

    static void getPromotion(final Session session, int type, String code, final PromotionListener listener) {
        long codesPromotionInterval = 300000L;
        AppConfig2 config = PromotionManager.getConfig();
        if (config != null) {
            codesPromotionInterval = config.codesPromotionInterval;
        }

        FileCache<CachedPromotion> fileCache = new FileCache<>(StorageUtils.getPromotionDir(AppContext.get(), "promotions"), CachedPromotion.TYPE);
        // Each cache entry is keyed by type and code, so type 1 with code "abc" reads and writes
        // the entry "1/abc".
        String key = type + "/" + code;
        CachedPromotion cachedPromotion = fileCache.get(key);
        // Only types 1 and 3 can be answered from cache. Any other cached type always goes to the
        // server.
        if (cachedPromotion != null && (cachedPromotion.type == 1 || cachedPromotion.type == 3)) {
            long now = System.currentTimeMillis();
            // Example: with the default 300000 ms interval, an entry cached at t=1000 is fresh
            // while now is at most 301000.
            if (cachedPromotion.cachedAt + codesPromotionInterval >= now) {
                if (cachedPromotion.type == 1) {
                    EmojiPackage2 emojiPackage = cachedPromotion.emojiPackage;
                    if (emojiPackage != null && emojiPackage.endTime >= now) {
                        // A type 1 package whose start time is still ahead is answered with an
                        // empty CachedPromotion rather than the cached one, so it is not shown
                        // early.
                        if (emojiPackage.startTime > now) {
                            listener.success(new CachedPromotion());
                        } else {
                            listener.success(cachedPromotion);
                        }
                        return;
                    }
                    // a fresh cache entry whose package is missing or expired is fetched again
                } else {
                    listener.success(cachedPromotion);
                    return;
                }
            }
        }

        // The body is {"codes":[{"type":type,"code":code}]}: a one-item list, and the cache and
        // key are passed along to the callback.
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();
        item.put("type", type);
        item.put("code", code);
        items.add(item);
        params.put("codes", items);

        session.post("/new/promotion/codes", null, new JSONObject(params).toString().getBytes(), new PromotionRequestCallback(AbstractCallback.CallbackContext.Current, listener, fileCache, key));
    }

    public static void getEmojiPromotions(Session session, final Collection<String> ids, final EmojiPromotionListener listener) {
        long interval = 300000L;
        AppConfig2 config = PromotionManager.getConfig();
        if (config != null) {
            interval = config.emojiCodesPromotionInterval;
        }

        // Collects packages served from cache. This same map goes to PointsCache together with the
        // ids that still need fetching, so the listener can receive cached and fetched entries
        // together.
        final HashMap pkgs = new HashMap<>();
        final ArrayList<String> fetchIds = new ArrayList<>();
        FileCache<StickerMetadata> fileCache = new FileCache<>(StorageUtils.getStickerDir(AppContext.get(), "sticker_metadata"), StickerMetadata.TYPE);
        for (String id : ids) {
            StickerMetadata metadata = fileCache.get(id);
            long now = System.currentTimeMillis();
            // metadata.model is cast to EmojiPackage2, so a cached model of any other type throws
            // ClassCastException.
            if (metadata != null && metadata.cachedAt + interval >= now && metadata.model != null && ((EmojiPackage2) metadata.model).endTime >= now) {
                if (((EmojiPackage2) metadata.model).startTime > now) {
                    // A package that has not started yet maps to an empty EmojiPackage2
                    // placeholder.
                    pkgs.put(id, new EmojiPackage2());
                } else {
                    pkgs.put(id, metadata.model);
                }
            } else {
                fetchIds.add(id);
            }
        }
        // Only ids with no usable cache entry are posted. When every id was served from cache,
        // including an empty ids collection, the listener is called at once on the caller's thread
        // with no request.
        if (!fetchIds.isEmpty()) {
            JsonWriter writer = new JsonWriter();
            JsonArrayBuilder codes = new JsonArrayBuilder();
            codes.setItems(fetchIds);
            writer.put("codes", codes);
            session.post("/emoji/promotion/emo/codes", null, writer.json.toString().getBytes(), new PointsCache(AbstractCallback.CallbackContext.Current, pkgs, fileCache, fetchIds, listener));
        } else {
            listener.success(pkgs);
        }
    }

    private static void loadConfig(final Context context, final String appId, final String appSecret) {
        // A saved config is applied only once per process. If the stored text fails to parse, the
        // stack trace is printed and cachedConfig stays null.
        if (cachedConfig == null) {
            JsonSupport support = JsonSupport.getInstance(context);
            String content = support.get(JsonSupport.Key.CONFIG_TEXT, null);
            if (content != null) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    cachedConfig = new AppConfig2(jsonObject);
                    BackgroundThread.setInterval(BackgroundThread.Task.CONFIG_FETCHING, cachedConfig.configUpdateInterval);
                    BackgroundThread.setInterval(BackgroundThread.Task.WHITELIST_SYNC, cachedConfig.whitelistUpdateInterval);
                    BackgroundThread.setInterval(BackgroundThread.Task.EVENT_UPLOAD, cachedConfig.logUploadInterval);
                    BackgroundThread.setInterval(BackgroundThread.Task.STORE_EVENT_UPLOAD, cachedConfig.logUploadInterval);
                    BackgroundThread.setInterval(BackgroundThread.Task.AD_CONFIG_FETCHING, cachedConfig.adPlatformConfigUpdateInterval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The remote fetch is scheduled whether or not a saved config was found, so a first run
        // with nothing stored still obtains one.
        BackgroundThread.schedule(BackgroundThread.Task.CONFIG_FETCHING, new Runnable() {
            @Override
            public void run() {
                fetchConfig(context, appId, appSecret);
            }
        });
    }

    private static void fetchConfig(final Context context, String appId, String secret) {
        // Sends a GET with parameters built from the app id, the secret and any stored open id,
        // and leaves the response to ConfigCallback.
        HttpExecutor.enqueueGet(Session.serverUrl("private/v2/promotion/config"),
                Session.buildParams(appId, secret, JsonSupport.getInstance(context).get(JsonSupport.Key.OPEN_ID, null)),
                new ConfigCallback(AbstractCallback.CallbackContext.Current, context), ResponseParser.INSTANCE);
    }
}
