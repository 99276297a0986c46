/*
 * Adds emojis one at a time by dispatching a CollectionAddTask for each and starting the next only
 * when the previous one reports back. addFrom carries the position, the failure count and the
 * first error message through the callbacks, and reports once after the last emoji.
 */
package com.valnezo.store.manager;

import android.util.Pair;

import com.valnezo.sdk.visible.DTOutcomeListener;

import java.util.ArrayList;
import java.util.List;

/** Adds emojis one after another; the outcome is success when all were added. */
class AddEmojisTask extends CollectionManager.PendingCallback {
    final CollectionManager manager;
    final DTOutcomeListener listener;
    final List<Pair<CollectionManager.EmojiType, String>> emojis;

    AddEmojisTask(CollectionManager manager, DTOutcomeListener listener, List<Pair<CollectionManager.EmojiType, String>> emojis) {
        manager.super();
        this.manager = manager;
        this.listener = listener;
        // Copied so the sequence cannot change while adds are in flight.
        this.emojis = new ArrayList<>(emojis);
    }

    @Override
    public void execute() {
        addFrom(0, 0, null);
    }

    private void addFrom(final int index, final int failures, final String firstError) {
        if (index >= emojis.size()) {
            if (listener != null) {
                if (failures == 0) {
                    listener.onSuccess();
                } else {
                    // Example: of three emojis, if only the second fails with "X" the result is
                    // code 4 and "1 of 3 not added: X"; an empty list succeeds at once.
                    listener.onFailure(4, failures + " of " + emojis.size() + " not added: " + firstError);
                }
            }
            return;
        }
        Pair<CollectionManager.EmojiType, String> e = emojis.get(index);
        manager.dispatch(new CollectionAddTask(manager, new DTOutcomeListener() {
            @Override
            public void onSuccess() {
                addFrom(index + 1, failures, firstError);
            }

            @Override
            public void onFailure(int code, String message) {
                addFrom(index + 1, failures + 1, firstError != null ? firstError : message);
            }
        }, e.first, e.second));
    }

    @Override
    public void onFailure(int code, String message) {
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }
}
