/*
 * Holds SDK-wide static state and the calls built on it. Credentials set by the host are read by
 * the request worker and the event uploader. GIF loading adapts a ResultCallback to
 * PromotionManager calls; ad loading fetches per-space configs once from /ad/config, then asks the
 * heaviest platform's slot URL for an ad. Events are buffered in memory, uploaded in batches of
 * EVENT_BATCH or on demand, and put back in front when an upload fails. Overlays are tracked per
 * activity.
 */
package com.valnezo.sdk;

import android.app.Activity;
import android.util.Log;

import com.valnezo.a.c.ads.AdConfig;
import com.valnezo.a.c.ads.AdSpaceConfig;
import com.valnezo.a.c.request.HttpExecutor;
import com.valnezo.a.c.request.HttpRequest;
import com.valnezo.a.c.request.ResponseParser;
import com.valnezo.ads.AdCallback;
import com.valnezo.ads.model.AdRequest;
import com.valnezo.core.api.ResultCallback;
import com.valnezo.core.network.GifListener;
import com.valnezo.core.network.Session;
import com.valnezo.promotion.ImageInfo;
import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.sdk.model.request.SearchRequest;
import com.valnezo.sdk.ui.BaseOverlay;
import com.valnezo.sdk.view.layer.VideoLayer;
import com.valnezo.store.StoreManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** Shared state of the SDK: credentials, the request worker, overlays, ads and event log. */
public final class SdkCore {
    /**
     * Volatile so a value set by the host is seen by worker threads; Session.fetchToken and
     * uploadEvents both wait for it to be non-null.
     */
    public static volatile String appId;
    public static volatile String appSecret;
    /**
     * Created lazily by getWorker under the class lock, so one Session serves all calls.
     */
    private static Session worker;
    /**
     * Weak keys let an overlay's entry go away once its activity is collected; one overlay per
     * activity, a later register replaces the earlier one.
     */
    private static final WeakHashMap<Activity, BaseOverlay> overlays = new WeakHashMap<>();
    private static final HashMap<AdSpaceConfig.AdSpace, AdSpaceConfig> adSpaces = new HashMap<>();
    /**
     * Set only after /ad/config parses; once true, loadAd reuses adSpaces and never fetches the
     * config again.
     */
    private static boolean adSpacesLoaded = false;
    private static final ArrayList<JSONObject> events = new ArrayList<>();
    /**
     * Reaching this many buffered events triggers an upload from trackEvent.
     */
    static final int EVENT_BATCH = 20;

    private SdkCore() {
    }

    public static synchronized Session getWorker() {
        if (worker == null) {
            worker = new Session();
        }
        return worker;
    }

    public static String getThirdKey() {
        return StoreManager.getThirdKey();
    }

    public static synchronized BaseOverlay getOverlay(Activity activity) {
        return overlays.get(activity);
    }

    public static synchronized void register(BaseOverlay overlay) {
        overlays.put(overlay.getActivity(), overlay);
    }

    public static synchronized void unregister(BaseOverlay overlay) {
        overlays.remove(overlay.getActivity());
    }

    public static void closeVideoLayer(VideoLayer layer) {
        layer.close();
    }

    // ---- GIFs ----

    public static void loadItems(SearchRequest request, boolean quarter, int pageSize, boolean newKeyword,
                                 final ResultCallback callback) {
        // Adapts GifListener results to the caller's ResultCallback without changing codes or
        // messages.
        GifListener listener = new GifListener() {
            @Override
            public void onResult(ImageInfo[] gifs) {
                callback.onLoaded(gifs);
            }

            @Override
            public void onError(int code, String message) {
                callback.onFailure(code, message);
            }
        };
        boolean associate = GifKeyboardManager.associationEnabled(quarter);
        if (request.trending) {
            PromotionManager.fetchTrendingGifs(getWorker(), request.page, pageSize, associate, listener);
        } else {
            // Only a new keyword logs a search event, so loading further pages of the same search
            // logs nothing.
            if (newKeyword) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("keyword", request.keyword);
                trackEvent("searchGif", params);
            }
            // A null keyword is searched as "".
            PromotionManager.searchGifs(getWorker(), request.keyword != null ? request.keyword : "",
                    request.page, pageSize, associate, listener);
        }
    }

    // ---- ads ----

    /** Loads the ad of a space: the space's configs come from /ad/config, the ad from its slot url. */
    public static void loadAd(final AdSpaceConfig.AdSpace space, final AdCallback callback) {
        synchronized (adSpaces) {
            // Once configs are loaded, the slot is requested at once; a space with no config
            // reaches requestSlot as null and fails with 404.
            if (adSpacesLoaded) {
                requestSlot(adSpaces.get(space), callback);
                return;
            }
        }
        getWorker().get("/ad/config", null, new HttpRequest.ResultCallback2<String>(AbstractCallback.CallbackContext.Current) {
            @Override
            protected void onSuccess(String body) {
                try {
                    JSONArray list = new JSONObject(body).optJSONArray("data_list");
                    synchronized (adSpaces) {
                        // Old entries are dropped before refilling, and entries with no space are
                        // skipped.
                        adSpaces.clear();
                        if (list != null) {
                            for (AdSpaceConfig c : AdSpaceConfig.PARSER.parse(list)) {
                                if (c != null && c.space != null) {
                                    adSpaces.put(c.space, c);
                                }
                            }
                        }
                        adSpacesLoaded = true;
                    }
                    requestSlot(adSpaces.get(space), callback);
                } catch (Exception e) {
                    // Any parse error, including one thrown while starting the slot request, is
                    // reported as 500.
                    callback.onFailure(500, "Bad ad config.");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
    }

    private static void requestSlot(AdSpaceConfig spaceConfig, final AdCallback callback) {
        AdConfig best = null;
        if (spaceConfig != null && spaceConfig.platforms != null) {
            for (AdConfig c : spaceConfig.platforms.values()) {
                // Picks the platform with the highest weight among those having a slot URL; with
                // weights 3 and 5 it takes 5, and equal weights keep whichever the map yielded
                // first.
                if (c != null && c.adslotUrl != null && (best == null || c.weight > best.weight)) {
                    best = c;
                }
            }
        }
        if (best == null) {
            callback.onFailure(404, "No ad for this space.");
            return;
        }
        final AdConfig config = best;
        HashMap<String, String> params = new HashMap<>();
        // A missing slot id is sent as "".
        params.put("adslot_id", config.adslotId != null ? config.adslotId : "");
        // Sent straight to the slot URL through HttpExecutor, not through the Session worker, so
        // no signed params are added.
        HttpExecutor.enqueueGet(config.adslotUrl, params, new HttpRequest.ResultCallback2<String>(AbstractCallback.CallbackContext.Current) {
            @Override
            protected void onSuccess(String body) {
                try {
                    AdRequest ad = new AdRequest(config.adslotId, body);
                    // The parsed answer decides: an invalid ad is reported as 404 rather than 500.
                    if (ad.isValid()) {
                        callback.onLoaded(ad, config);
                    } else {
                        callback.onFailure(404, "Ad slot answered no ad.");
                    }
                } catch (Exception e) {
                    callback.onFailure(500, "Bad ad response.");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        }, ResponseParser.STRING);
    }

    // ---- events ----

    public static void trackEvent(String name, Map<String, Object> params) {
        JSONObject event = new JSONObject();
        // A failing put is printed and the event is still queued with whatever fields were set.
        try {
            event.put("event", name);
            event.put("time", System.currentTimeMillis());
            if (params != null) {
                event.put("params", new JSONObject(params));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean full;
        synchronized (events) {
            events.add(event);
            // The size is read under the lock but the upload starts after it is released; e.g. the
            // 20th queued event triggers uploadEvents.
            full = events.size() >= EVENT_BATCH;
        }
        if (full) {
            uploadEvents();
        }
    }

    public static void trackPromotionEvent(String guid, String action, String type, String extra, String rootId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("guid", guid);
        params.put("action", action);
        params.put("type", type);
        if (extra != null) {
            params.put("extra", extra);
        }
        params.put("root_id", rootId);
        trackEvent("promotion", params);
    }

    /** Sends the logged events to /event/upload; they are put back when the upload fails. */
    public static void uploadEvents() {
        final ArrayList<JSONObject> batch;
        synchronized (events) {
            // Without an app id nothing is sent and the events stay buffered for a later call.
            if (events.isEmpty() || appId == null) {
                return;
            }
            // The buffer is copied and cleared, so events logged during the upload go into a fresh
            // list.
            batch = new ArrayList<>(events);
            events.clear();
        }
        JSONObject body = new JSONObject();
        try {
            body.put("events", new JSONArray(batch));
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWorker().post("/event/upload", null, body.toString().getBytes(StandardCharsets.UTF_8),
                new HttpRequest.ResultCallback2<String>(AbstractCallback.CallbackContext.Current) {
                    @Override
                    protected void onSuccess(String response) {
                        Log.d("ValnezoSDK", "Uploaded " + batch.size() + " events");
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        synchronized (events) {
                            // A failed batch goes back at the front, ahead of events logged
                            // meanwhile, keeping the original order.
                            events.addAll(0, batch);
                        }
                    }
                });
    }

    public static int pendingEventCount() {
        synchronized (events) {
            return events.size();
        }
    }
}
