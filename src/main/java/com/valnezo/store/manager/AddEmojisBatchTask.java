/*
 * Adds a batch of emojis to the collection in one server request and merges the answer into the
 * manager's in-memory list. execute checks that the collection is loaded and has room, builds a
 * JSON array of type and data pairs, sets the manager's modifying flag and sends the request. Both
 * response paths clear that flag. On success the returned items are prepended, persisted and
 * announced, and the caller's listener hears the outcome in every case.
 */
package com.valnezo.store.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.valnezo.a.c.request.HttpRequest;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.entity.api.collection.EmojiCollection;
import com.valnezo.store.network.ApiResponse;
import com.valnezo.store.session.SessionCodec;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/** Adds several emojis in one request (/user/collect/batch_add). */
class AddEmojisBatchTask extends CollectionManager.PendingCallback {
    final CollectionManager manager;
    final DTOutcomeListener listener;
    final List<Pair<CollectionManager.EmojiType, String>> emojis;

    AddEmojisBatchTask(CollectionManager manager, DTOutcomeListener listener, List<Pair<CollectionManager.EmojiType, String>> emojis) {
        manager.super();
        this.manager = manager;
        this.listener = listener;
        this.emojis = emojis;
    }

    @Override
    public void execute() {
        if (manager.collection == null) {
            onFailure(-2, "CLS Unknown init error.");
            return;
        }
        // The batch counts against the current size: with 290 items, 10 more pass and 11 fail with
        // code 1 before any request is sent.
        if (manager.collection.size() + emojis.size() > 300) {
            onFailure(1, "Collection reached max capacity.");
            return;
        }
        JSONArray list = new JSONArray();
        try {
            for (Pair<CollectionManager.EmojiType, String> e : emojis) {
                JSONObject o = new JSONObject();
                o.put("emoji_type", e.first.typeName);
                // Stickers go out as their decoded payload and other types as given; a decode or
                // JSON error fails the whole batch with code -1.
                o.put("emoji_data", e.first == CollectionManager.EmojiType.STICKER ? SessionCodec.decode(e.second).payload : e.second);
                list.put(o);
            }
        } catch (Exception ex) {
            onFailure(-1, ex.getMessage());
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("third_key", SdkCore.getThirdKey());
        params.put("emoji_list", list.toString());
        // Captured now so the answer is merged only if the manager still holds the same collection
        // when it arrives.
        final String key = manager.collectionKey;
        manager.modifying = true;
        SdkCore.getWorker().request("/user/collect/batch_add", params,
                new HttpRequest.ResultCallback2<String>(AbstractCallback.CallbackContext.Heavy) {
                    @Override
                    protected void onSuccess(String body) {
                        manager.modifying = false;
                        ApiResponse<EmojiCollection> res = new ApiResponse<>(body, EmojiCollection.PARSER);
                        if (res.status != 0) {
                            AddEmojisBatchTask.this.onFailure(res.status, res.message);
                            return;
                        }
                        // With a changed key or no data nothing is merged, yet the listener is
                        // still told success; new items go to the front of the list.
                        if (TextUtils.equals(key, manager.collectionKey) && manager.collection != null && res.data != null) {
                            manager.collection.addAll(0, res.data);
                            manager.persistCollection();
                            manager.notifyListeners();
                        }
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        manager.modifying = false;
                        // Named explicitly, because a plain onFailure here would call this
                        // callback itself.
                        AddEmojisBatchTask.this.onFailure(code, message);
                    }
                });
    }

    @Override
    public void onFailure(int code, String message) {
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }
}
