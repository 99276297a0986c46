/*
 * Answers whether an emoji is already in the loaded collection once the manager runs this queued
 * check. It uses the same type-and-data match as adding and decodes sticker strings first. It
 * changes no manager state.
 */
package com.valnezo.store.manager;

import android.text.TextUtils;
import android.util.Log;

import com.valnezo.store.entity.api.collection.CollectionItem;
import com.valnezo.store.session.SessionCodec;
import com.valnezo.store.visible.callback.CollectionExistsCallback;

import java.util.Iterator;

class CollectionExistsChecker extends CollectionManager.PendingCallback {
    final CollectionManager manager;
    final CollectionExistsCallback callback;
    final CollectionManager.EmojiType emojiType;
    final String emojiData;

    CollectionExistsChecker(CollectionManager manager, CollectionExistsCallback callback,
                            CollectionManager.EmojiType emojiType, String emojiData) {
        manager.super();
        this.manager = manager;
        this.callback = callback;
        this.emojiType = emojiType;
        this.emojiData = emojiData;
    }

    @Override
    public void execute() {
        // The callback is invoked without a null check, so callers must pass one. A check made
        // while an add is in flight is refused with -4.
        if (manager.modifying) {
            callback.onFailure(-4, "CLS Concurrent modification not supported.");
            return;
        }

        if (manager.collection == null) {
            callback.onFailure(-2, "CLS Unknown init error.");
        } else {
            boolean flag = false;
            String target = emojiType == CollectionManager.EmojiType.STICKER ? SessionCodec.decode(emojiData).payload : emojiData;
            Iterator iterator = manager.collection.iterator();
            while (iterator.hasNext()) {
                CollectionItem item = (CollectionItem) iterator.next();
                if (TextUtils.equals(item.type, emojiType.typeName) && TextUtils.equals(item.emoji.getData(), target)) {
                    flag = true;
                    break;
                }
            }
            // Reports false when no item matches, including when the collection is empty.
            callback.onSuccess(flag);
        }
    }

    /**
     * The sync failure is logged with its original code and text, but the caller only sees code
     * 20001 with a generic message.
     */
    @Override
    public void onFailure(int errCode, String errMsg) {
        Log.w("ValnezoStore", "Collection manager faced error " + errCode + " " + errMsg);
        callback.onFailure(20001, "Collection Manager internal error.");
    }
}
