/*
 * Fills the package detail page from a package lookup. On failure it shows the error view and
 * reports a load-failure event. On success it stores the package and its emoji list, hides the
 * error view and renders the detail. It then sets the author header, makes the author row open the
 * author's homepage, and reports a load-success event.
 */
package com.valnezo.store.activity;

import android.content.Intent;
import android.view.View;

import com.valnezo.sdk.util.JsonWriter;
import com.valnezo.store.EventReporter;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.data.EmojiDatabase;
import com.ixdetec.bqmmsdk.statistics.model.EventNames;

/*package*/ class PackageDetailCallback implements EmojiPackage.FindOneCallback {
    final DTStorePackageDetailActivity activity;

    /*package*/ PackageDetailCallback(DTStorePackageDetailActivity a) {
        activity = a;
    }

    @Override
    public void onFailure(String s) {
        activity.errorView.setVisibility(View.VISIBLE);
        EventReporter.trackEvent(EventNames.Name.loadPackageDetailPageFail.toString());
    }

    @Override
    public void onSuccess(EmojiPackage emojiPackage) {
        activity.emojiPackage = emojiPackage;
        activity.emojis = activity.emojiPackage.getEmojis();
        // A package can arrive without emojis; a null or empty list falls back to the emojis
        // stored in the local database under the package guid, so showPackageDetail below sees the
        // database list instead.
        if (null == activity.emojis || activity.emojis.size() < 1) {
            EmojiDatabase bqmmDatabase = EmojiDatabase.getInstance();
            activity.emojis = bqmmDatabase.queryEmojis(emojiPackage.getGuid());
        }
        activity.errorView.setVisibility(View.GONE);
        activity.showPackageDetail();

        activity.headerView.setAuthor(emojiPackage.getAuthorIcon(), emojiPackage.getAuthorName());

        activity.headerView.authorLayout.setOnClickListener(view -> {
            Intent intent = new Intent(activity, DTStoreAuthorHomepageActivity.class);
            intent.putExtra("author_guid", emojiPackage.getAuthorGUID());
            intent.putExtra("author_icon", emojiPackage.getAuthorIcon());
            intent.putExtra("author_name", emojiPackage.getAuthorName());
            intent.putExtra("author_description", emojiPackage.getAuthorDescription());
            // With CLEAR_TOP, any activities above an existing author homepage in the task are
            // closed rather than another homepage being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);

            JsonWriter params = new JsonWriter();
            params.put("packageId", emojiPackage.getGuid());
            params.put("author", emojiPackage.getAuthorName());
            EventReporter.trackEvent("clickAuthorOnDetailPage", params);
        });
        EventReporter.trackEvent(EventNames.Name.loadPackageDetailPageSuccess.toString());
    }
}
