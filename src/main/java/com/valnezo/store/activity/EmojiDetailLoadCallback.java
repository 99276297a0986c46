/*
 * Receives the package lookup for the emoji detail page. On success it hides the loading view,
 * stores the package and shows its info using the package's already-downloaded flag. On failure it
 * logs the message, requests the emoji detail again by code and marks the package unavailable.
 */
package com.valnezo.store.activity;

import android.view.View;

import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;

/*package*/ class EmojiDetailLoadCallback implements EmojiPackage.FindOneCallback {
    final DTStoreEmojiDetailActivity activity;

    /*package*/ EmojiDetailLoadCallback(DTStoreEmojiDetailActivity a) {
        activity = a;
    }

    @Override
    public void onFailure(String s) {
        Logger.log(s);

        activity.loadEmojiDetail(activity.emojiCode);
        activity.onPackageUnavailable();
    }

    @Override
    public void onSuccess(EmojiPackage emojiPackage) {
        activity.loadingView.setVisibility(View.GONE);
        activity.emojiPackage = emojiPackage;
        activity.showPackageInfo(emojiPackage.isIshaddown());
    }
}
