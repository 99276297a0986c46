/*
 * Adds one emoji to the user's server-side collection after local checks and reports each outcome
 * to an optional listener. The manager queues this task as a pending callback and runs execute
 * once a collection for the current open id is loaded. execute reads the manager's shared
 * collection and modifying flag. When every check passes, it sends the add request with a callback
 * that receives this task and the collection key captured at send time.
 */
package com.valnezo.store.manager;

import android.text.TextUtils;

import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.entity.api.collection.CollectionItem;
import com.valnezo.store.session.SessionCodec;

import java.util.HashMap;
import java.util.Iterator;

class CollectionAddTask extends CollectionManager.PendingCallback {

    final CollectionManager manager;
    final DTOutcomeListener listener;
    final CollectionManager.EmojiType emojiType;
    /**
     * The raw string given by the caller. For stickers it may be a session-encoded string, which
     * execute decodes before comparing or sending.
     */
    final String emojiData;

    CollectionAddTask(CollectionManager manager, DTOutcomeListener outcomeListener,
                      CollectionManager.EmojiType emojiType, String emojiData) {
        // PendingCallback is an inner class of CollectionManager, so its constructor needs an
        // enclosing instance; this qualified call supplies the manager.
        manager.super();
        this.manager = manager;
        this.listener = outcomeListener;
        this.emojiType = emojiType;
        this.emojiData = emojiData;
    }

    @Override
    public void execute() {
        // Only one modification may be in flight. modifying is set just before the add request
        // below, so a second add made while it is set fails with -4 instead of running alongside
        // the first.
        if (manager.modifying) {
            if (listener != null) {
                listener.onFailure(-4,
                        "CLS Concurrent modification not supported.");
            }
            return;
        }

        if (manager.collection == null) {
            if (listener != null) {
                listener.onFailure(-2, "CLS Unknown init error.");
            }
        } else {
            // The cap is 300 items: with 299 stored the add goes ahead, and with 300 it is refused
            // with code 1.
            if (manager.collection.size() >= 300) {
                if (listener != null) {
                    listener.onFailure(1, "Collection reached max capacity.");
                }
            } else {
                // Stickers are compared and sent by their decoded payload, so an encoded string
                // and its plain form count as the same emoji; a string not starting with @@
                // decodes to itself.
                String emoji = emojiType == CollectionManager.EmojiType.STICKER
                        ? SessionCodec.decode(emojiData).payload
                        : emojiData;
                Iterator iterator = manager.collection.iterator();

                boolean found = false;
                CollectionItem next;
                while (iterator.hasNext()) {
                    next = (CollectionItem) iterator.next();

                    // An item matches only when both its type name and its data equal the new
                    // emoji, so the same data stored as GIF and as STICKER are separate entries.
                    if (TextUtils.equals(next.type, emojiType.typeName)
                            && TextUtils.equals(next.emoji.getData(), emoji)) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    if (listener != null) {
                        listener.onFailure(2, "Already in collection.");
                    }
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("third_key", SdkCore.getThirdKey());
                    params.put("emoji_type", emojiType.typeName);
                    params.put("emoji_data", emoji);
                    params.put("ssl_res", "true");

                    // The key is read now and handed to the callback, so the callback gets the key
                    // as it was when duplicates and capacity were checked.
                    String currentCollectionKey = manager.collectionKey;
                    manager.modifying = true;
                    SdkCore.getWorker().request("/user/collect/add", params,
                            new AddEmojiCallback(this, AbstractCallback.CallbackContext.Current, currentCollectionKey));
                }
            }
        }
    }

    /**
     * Called when this task is dropped after the collection sync keeps failing. The code is passed
     * through, and the sync error text gets a CLS prefix.
     */
    @Override
    public void onFailure(int errCode, String errMsg) {
        if (listener != null) {
            listener.onFailure(errCode, "CLS sync failed because of " + errMsg);
        }
    }
}
