/*
 * Mirrors download progress onto the package detail page's download button. An update is ignored
 * unless its package guid matches the package shown on the page. Otherwise the task state picks
 * one of three button looks: busy with a percentage bar while downloading, disabled and marked
 * downloaded when done, or enabled again after a failure. Any other state leaves the button
 * untouched.
 */
package com.valnezo.store.activity;

import com.ixdetec.bqmmsdk.download.task.DownloadObserver;
import com.ixdetec.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmsdk.resourceutil.StringResources;
import com.ixdetec.bqmmsdk.theme.ThemeConfig;

/*package*/ class DownloadStateListener implements DownloadObserver {
    final DTStorePackageDetailActivity activity;

    /*package*/ DownloadStateListener(DTStorePackageDetailActivity a) {
        activity = a;
    }

    @Override
    public void notifyUpdate(DownloadTask downloadState) {
        // 判断当前下载的表情包，是不是本页展示的
        if (downloadState.getEmojiPackage().getGuid().equals(activity.emojiPackage.getGuid())) {
            if (downloadState.state.equals(DownloadTask.State.DOWNLOADING)) {
                // The button stays disabled for the whole download; of the three branches, only
                // FAIL enables it again.
                activity.downloadButton.setEnabled(false);
                activity.downloadButton.setProgressVisibility(1);
                // The progress-to-total ratio is scaled by 100 and rounded, so the button gets a
                // whole-number percentage.
                float fraction = downloadState.getProgress() / downloadState.getTotal();
                activity.downloadButton.setProgress(StringResources.Text.downloading, Math.round(fraction * 100.0F));
                activity.downloadButton.setProgressColor(ThemeConfig.getColor(
                        "bqmm_emoji_package_detail_download_button_progress_color", -1));
                activity.downloadButton.setProgressBackgroundColor(ThemeConfig.getColor(
                        "bqmm_emoji_package_detail_download_button_progress_background_color", -1));

            } else if (downloadState.state.equals(DownloadTask.State.DONE)) {
                // set progress
                activity.downloadButton.setProgress(StringResources.Text.progressComplete, 0.0F);
                // set button text
                activity.downloadButton.setLabel(StringResources.Text.downloaded);
                // set button text color & border color & background color
                activity.downloadButton.setTextColor(ThemeConfig.getColor(
                        "bqmm_download_button_text_color_downloaded", -4408132));
                activity.downloadButton.setBorderColor(ThemeConfig.getColor(
                        "bqmm_download_button_border_color_downloaded", -4408132));
                activity.downloadButton.setBackgroundColor(ThemeConfig.getColor(
                        "bqmm_download_button_background_color_downloaded", -1));
                // hide progress bar
                activity.downloadButton.setProgressVisibility(0);
                // disable download button
                activity.downloadButton.setEnabled(false);
                // Setting the shown package's downstate to "1" keeps the in-memory package in step
                // with the downloaded look just given to the button.
                activity.emojiPackage.setDownstate("1");
            } else if (downloadState.state.equals(DownloadTask.State.FAIL)){
                // hide progress bar
                activity.downloadButton.setProgressVisibility(0);
                // set download button text
                activity.downloadButton.setLabel("下载");
                // set button text color & stroke color & background
                activity.downloadButton.setTextColor(ThemeConfig.getColor(
                        "bqmm_download_button_text_color_download", -15022369));
                // These colours match the idle look EmojisLoadCallback restores when fetching the
                // emoji list fails, but the label here is a literal rather than a string resource.
                activity.downloadButton.setBorderColor(ThemeConfig.getColor(
                        "bqmm_download_button_border_color_download", -4408132));
                activity.downloadButton.setBackgroundColor(ThemeConfig.getColor(
                        "bqmm_download_button_background_color_download", -1));
                // enable download button
                activity.downloadButton.setEnabled(true);

            }
        }
    }
}
