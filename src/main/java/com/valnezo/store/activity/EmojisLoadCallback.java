/*
 * Handles a package's emoji list on the emoji detail page. A successful response is converted,
 * attached to the activity's package and handed to the download manager. A failure logs the error
 * and returns the download button to its enabled, idle state.
 */
package com.valnezo.store.activity;

import java.util.List;

import com.valnezo.store.network.DataCallback;
import com.valnezo.store.network.model.EmojiData;
import com.valnezo.store.network.model.PackageData;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.resourceutil.StringResources;
import com.ixdetec.bqmmsdk.theme.ThemeConfig;
import com.ixdetec.bqmmsdk.util.EmojiConverter;

/*package*/ class EmojisLoadCallback extends DataCallback<PackageData> {
    final DTStoreEmojiDetailActivity activity;

    @Override
    public void onData(PackageData data, long pagingValue) {
        List<EmojiData> emojis = data.getEmojis();
        activity.emojis = EmojiConverter.convert(emojis);
        // The list must be set on the package before startDownload runs, because the package
        // object is what the manager receives; this also needs emojiPackage to be assigned
        // already, as EmojiDetailLoadCallback.onSuccess does.
        activity.emojiPackage.setEmojis(activity.emojis);
        DownloadManager.getInstance().startDownload(activity.emojiPackage);
    }

    /*package*/ EmojisLoadCallback(DTStoreEmojiDetailActivity a) {
        activity = a;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        Logger.log("errorcode=" + errorCode + " " + errorMessage + " when getPackageDetail");
        // hide progress bar
        activity.downloadButton.setProgressVisibility(0);
        // set download button text
        activity.downloadButton.setLabel(StringResources.Text.download);
        // enable download button
        activity.downloadButton.setEnabled(true);
        // set button text color & stroke color & background
        activity.downloadButton.setTextColor(
                ThemeConfig.getColor("bqmm_download_button_text_color_download", -15022369));
        activity.downloadButton.setBorderColor(
                ThemeConfig.getColor("bqmm_download_button_border_color_download", -4408132));
        activity.downloadButton.setBackgroundColor(
                ThemeConfig.getColor("bqmm_download_button_background_color_download", -1));
    }
}
