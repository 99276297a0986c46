/*
 * Sends sticker store requests through the shared TokenHandler from StoreManager.store() and hands
 * every answer to the main thread through one Handler. getObject and getList wrap the raw body in
 * an ObjectResponse or ListResponse built with the given parser. findPackage checks the local
 * emoji database on the background thread before asking the store. recommend parses a map of
 * recommendation lists and passes the server's expiry along with them.
 */
package com.valnezo.store;

import android.os.Handler;
import android.os.Looper;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.data.EmojiDatabase;
import com.valnezo.a.c.request.HttpRequest;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.config.json.JsonConstructor;
import com.valnezo.store.model.data.emoji.RecommendPackageResponse;
import com.valnezo.store.network.ListResponse;
import com.valnezo.store.network.ObjectResponse;
import com.valnezo.store.network.ResultCallback2;
import com.valnezo.store.network.ResultListener;
import com.valnezo.store.network.ServerResult;
import com.valnezo.store.network.model.PackageData;

import java.util.HashMap;

/**
 * Calls of the sticker store API (through the token-holding store dispatcher). Answers are
 * delivered on the main thread.
 */
public final class StoreApi {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StoreApi() {
    }

    /**
     * Every request below goes through here, so their callbacks run on the main thread and may
     * touch views.
     */
    private static void call(String path, ResultListener<String> listener) {
        StoreManager.store().enqueue(path, new ResultListener<String>() {
            @Override
            public void onSuccess(String body) {
                MAIN.post(() -> listener.onSuccess(body));
            }

            @Override
            public void onFailure(int code, String message) {
                MAIN.post(() -> listener.onFailure(code, message));
            }
        });
    }

    /** GET path; the callback gets an ObjectResponse of "data". */
    public static <D> void getObject(String path, final JsonConstructor<D> parser, final HttpRequest.ResultCallback2 callback) {
        call(path, new ResultListener<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String body) {
                callback.callSuccess(new ObjectResponse<>(body, parser));
            }

            @Override
            public void onFailure(int code, String message) {
                callback.callFailure(code, message);
            }
        });
    }

    /** GET path; the callback gets a ListResponse of "data_list". */
    public static <D> void getList(String path, final JsonConstructor<D> parser, final HttpRequest.ResultCallback2 callback) {
        call(path, new ResultListener<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String body) {
                callback.callSuccess(new ListResponse<>(body, parser));
            }

            @Override
            public void onFailure(int code, String message) {
                callback.callFailure(code, message);
            }
        });
    }

    /** A package with its stickers: the downloaded copy, else the store's. */
    public static void findPackage(final String guid, final EmojiPackage.FindOneCallback callback) {
        // The database query runs on the background thread, and the store request is made from
        // there too. Its answer still arrives on the main thread through call.
        BackgroundThread.handler.post(() -> {
            EmojiPackage local = EmojiDatabase.getInstance().queryPackage(guid);
            if (local != null) {
                // When a downloaded copy exists, the store is not asked at all. The callback is
                // posted so that both paths answer on the main thread.
                MAIN.post(() -> callback.onSuccess(local));
                return;
            }
            call("/package/" + guid, new ResultListener<String>() {
                @Override
                public void onSuccess(String body) {
                    PackageData data = new ObjectResponse<>(body, PackageData.PARSER).getData();
                    // A body without usable data is reported as not found rather than as a network
                    // failure.
                    if (data != null) {
                        callback.onSuccess(data.toPackage());
                    } else {
                        callback.onFailure("Package " + guid + " not found.");
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    // The code and message are joined into one string, for example "404 Not
                    // Found".
                    callback.onFailure(code + " " + message);
                }
            });
        });
    }

    /** The recommended and preloaded package lists, by kind, with their time-to-live. */
    @SuppressWarnings("unchecked")
    public static void recommend(final ResultCallback2<HashMap<String, RecommendPackageResponse>> callback) {
        call("/recommend", new ResultListener<String>() {
            @Override
            public void onSuccess(String body) {
                ServerResult<HashMap<String, RecommendPackageResponse>> res = ServerResult.parse(body,
                        new ServerResult.MapParser<String, RecommendPackageResponse>(RecommendPackageResponse.PARSER));
                // Only errorCode 0 counts as success. An unparseable body (res is null) is
                // reported as 500 with "Bad response.".
                if (res != null && res.errorCode == 0) {
                    // expiresIn is passed with the data as the lists' time-to-live.
                    callback.onResult(res.data, res.expiresIn);
                } else {
                    callback.onFailure(res != null ? res.errorCode : 500, res != null ? res.message : "Bad response.");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
    }
}
