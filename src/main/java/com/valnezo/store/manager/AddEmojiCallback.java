/*
 * Handles the server's answer to a collection add and moves all follow-up work onto
 * BackgroundThread.handler. Both success and failure first clear the manager's modifying flag.
 * After that, the code either reports a failure to the task's listener, or inserts the item at the
 * head of the collection, persists it, notifies the manager's listeners and reports success. The
 * collectionKey captured with the request must still equal the manager's current key; otherwise
 * the answer is dropped with code -3.
 */
package com.valnezo.store.manager;

import android.text.TextUtils;

import com.valnezo.a.c.request.HttpRequest;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.store.entity.api.collection.CollectionItem;
import com.valnezo.store.network.ApiResponse;

import org.json.JSONObject;

/** Answer of /user/collect/add: the new item joins the collection if the user did not change. */
final class AddEmojiCallback extends HttpRequest.ResultCallback2<String> {
    private final CollectionAddTask task;
    private final String collectionKey;

    AddEmojiCallback(CollectionAddTask task, AbstractCallback.CallbackContext context, String collectionKey) {
        super(context);
        this.task = task;
        this.collectionKey = collectionKey;
    }

    @Override
    protected void onSuccess(String body) {
        // Parsing also runs in the posted task, together with the manager update.
        BackgroundThread.handler.post(() -> apply(new ApiResponse<>(body, (json, name) -> {
            JSONObject o = json.optJSONObject(name);
            return o != null ? new CollectionItem(o) : null;
        })));
    }

    private void apply(ApiResponse<CollectionItem> response) {
        CollectionManager manager = task.manager;
        // Cleared before any branch is taken, so the flag is reset on a failed or stale answer
        // too.
        manager.modifying = false;
        if (response.status != 0) {
            fail(response.status, "CLS add failed because of " + response.message);
        } else if (!TextUtils.equals(collectionKey, manager.collectionKey) || manager.collection == null) {
            // Also fails when the manager's collection is null, because there would be no list to
            // insert into.
            fail(-3, "CLS user changed during the request.");
        } else {
            CollectionItem item = response.data;
            // When the response carries no item, a local one is built from the task. A sticker's
            // data is stored as its SessionCodec payload, without the session part, while other
            // kinds keep emojiData as given; guid and thumb stay null.
            if (item == null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("emoji_type", task.emojiType.typeName);
                    json.put("emoji_data", task.emojiType == CollectionManager.EmojiType.STICKER
                            ? com.valnezo.store.session.SessionCodec.decode(task.emojiData).payload : task.emojiData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                item = new CollectionItem(json);
            }
            // Inserting at index 0 keeps the collection newest first.
            manager.collection.add(0, item);
            manager.persistCollection();
            manager.notifyListeners();
            if (task.listener != null) {
                task.listener.onSuccess();
            }
        }
    }

    private void fail(int code, String message) {
        // With no listener the outcome is not reported to anyone.
        if (task.listener != null) {
            task.listener.onFailure(code, message);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        BackgroundThread.handler.post(() -> {
            task.manager.modifying = false;
            fail(code, message);
        });
    }
}
