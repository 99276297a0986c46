/*
 * Removes one emoji from the collection on the server and then from the manager's list. execute
 * refuses when the collection is not loaded (-2), when another change is running (-4) or when no
 * item matches (3). Otherwise it sets the modifying flag and sends the remove request. On success
 * the matched item is dropped, the list persisted and listeners notified, provided the collection
 * key is unchanged.
 */
package com.valnezo.store.manager;

import android.text.TextUtils;

import com.valnezo.a.c.request.HttpRequest;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.entity.api.collection.CollectionItem;
import com.valnezo.store.network.ApiResponse;
import com.valnezo.store.session.SessionCodec;

import java.util.HashMap;

/** Removes one emoji from the collection (/user/collect/remove). */
class CollectionRemoveTask extends CollectionManager.PendingCallback {
    final CollectionManager manager;
    final DTOutcomeListener listener;
    final CollectionManager.EmojiType emojiType;
    final String emojiData;

    CollectionRemoveTask(CollectionManager manager, DTOutcomeListener listener, CollectionManager.EmojiType type, String data) {
        manager.super();
        this.manager = manager;
        this.listener = listener;
        this.emojiType = type;
        this.emojiData = data;
    }

    @Override
    public void execute() {
        if (manager.collection == null) {
            onFailure(-2, "CLS Unknown init error.");
            return;
        }
        if (manager.modifying) {
            onFailure(-4, "CLS Concurrent modification not supported.");
            return;
        }
        // Stickers are compared by their decoded payload and other types by the string given,
        // against each item's type name and emoji data.
        String emoji = emojiType == CollectionManager.EmojiType.STICKER ? SessionCodec.decode(emojiData).payload : emojiData;
        CollectionItem found = null;
        // The first match wins; any later duplicate stays in the list.
        for (CollectionItem item : manager.collection) {
            if (TextUtils.equals(item.type, emojiType.typeName) && TextUtils.equals(item.emoji.getData(), emoji)) {
                found = item;
                break;
            }
        }
        if (found == null) {
            onFailure(3, "Not in collection.");
            return;
        }
        // The matched item and the key are held so the success path removes that same item, and
        // only while the manager still holds the collection it was found in.
        final CollectionItem target = found;
        final String key = manager.collectionKey;
        HashMap<String, String> params = new HashMap<>();
        params.put("third_key", SdkCore.getThirdKey());
        params.put("emoji_type", emojiType.typeName);
        params.put("emoji_data", emoji);
        manager.modifying = true;
        SdkCore.getWorker().request("/user/collect/remove", params,
                new HttpRequest.ResultCallback2<String>(AbstractCallback.CallbackContext.Heavy) {
                    @Override
                    protected void onSuccess(String body) {
                        manager.modifying = false;
                        // Only status and message are needed, so the data field is read raw with
                        // opt.
                        ApiResponse<Object> res = new ApiResponse<>(body, (json, name) -> json.opt(name));
                        if (res.status != 0) {
                            CollectionRemoveTask.this.onFailure(res.status, res.message);
                        } else {
                            if (TextUtils.equals(key, manager.collectionKey) && manager.collection != null) {
                                manager.collection.remove(target);
                                manager.persistCollection();
                                manager.notifyListeners();
                            }
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        manager.modifying = false;
                        // Qualified so the call reaches the task's onFailure rather than this
                        // callback's.
                        CollectionRemoveTask.this.onFailure(code, message);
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
