/*
 * Handles the store setting response. On the worker handler it stores the returned GUID on the
 * presenter and flags a new pack when that GUID differs from the one saved as already prompted. It
 * then sets the shop tab's new marker on the main handler if the keyboard is still alive. Failures
 * are only logged, leaving hasNewPack unchanged.
 */
package com.valnezo.store.widget;

import android.text.TextUtils;

import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.core.concurrent.Threads;
import com.valnezo.store.network.DataCallback;
import com.valnezo.store.network.response.StoreSettingResponse;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.utils.SdkPrefs;

class StoreSettingCallback extends DataCallback<StoreSettingResponse> {
    final StoreKeyboardPresenter controller;

    StoreSettingCallback(StoreKeyboardPresenter controller,
                         AbstractCallback.CallbackContext context) {
        super(context);
        // package private
        this.controller = controller;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        Logger.error("errorcode =" + errorCode + " " + errorMessage + " when getErrorCode");
    }

    @Override
    public void onData(StoreSettingResponse data, long timestamp) {
        // State is written on the worker handler, like the presenter's other fields.
        Threads.workerHandler.post(() -> applyLoadedSetting(data));
    }

    private void applyLoadedSetting(StoreSettingResponse data) {
        controller.currentGuid = data.getGuid();
        String newEmojiPrompt = SdkPrefs.getInstance().getNewEmojiPrompt();
        // TextUtils.equals treats two nulls as equal, so with no GUID returned and none saved, no
        // marker is shown.
        controller.hasNewPack = !TextUtils.equals(controller.currentGuid, newEmojiPrompt);
        Threads.mainHandler.post(this::notifyKeyboardNewPack);
    }

    private void notifyKeyboardNewPack() {
        // The weak reference may be cleared by the time this main-thread post runs, in which case
        // the marker is skipped.
        DTStoreKeyboard keyboard = controller.keyboardRef.get();
        if (keyboard != null) {
            keyboard.setShopTabNew(controller.hasNewPack);
        }
    }
}
