/*
 * Handles the single-emoji detail response: converts the returned data into the activity's emoji,
 * then asks the activity to load that emoji's package. When the emoji has no package id, or the
 * request fails, it reports the package as unavailable instead.
 */
package com.valnezo.store.activity;

import com.valnezo.store.network.DataCallback;
import com.valnezo.store.network.model.EmojiData;
import com.ixdetec.bqmmsdk.util.EmojiConverter;

/*package*/ class DetailInfoCallback extends DataCallback<EmojiData> {
    final DTStoreEmojiDetailActivity activity;

    @Override
    public void onData(EmojiData dataModel, long pagingValue) {
        activity.emoji = EmojiConverter.convert(dataModel);
        if (activity.emoji.getPackageId() != null) {
            activity.loadPackage(activity.emoji.getPackageId());
        } else {
            activity.onPackageUnavailable();
        }
    }

    /*package*/ DetailInfoCallback(DTStoreEmojiDetailActivity a) {
        activity = a;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        activity.onPackageUnavailable();
    }
}
