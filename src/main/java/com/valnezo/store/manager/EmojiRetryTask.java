/*
 * Retries an emoji fetch after a failure, or reports the failure once the delay has grown past the
 * limit.
 */
package com.valnezo.store.manager;

import com.valnezo.core.AsyncCallback;

class EmojiRetryTask implements Runnable {
    final EmojiFetchCallback callback;
    final int errorCode;
    final String message;

    EmojiRetryTask(EmojiFetchCallback callback, int errorCode, String message) {
        this.callback = callback;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void run() {
        AsyncCallback callback2 = callback.reference.get();
        // If the caller's callback has been collected, nothing more happens.
        if (callback2 != null) {
            // retry with a doubled delay until it reaches five minutes
            if (callback.delay < 300000) {
                // Example: a delay of 192000 is below the limit, so the fetch is retried with
                // 384000. A later retry carrying 384000 reports the error instead.
                EmojiCache.fetch(callback.ids, callback.reference, callback.delay * 2);
            } else {
                callback2.onFailure(errorCode, message);
            }
        }
    }
}
