/*
 * Shows one store package: its name in the title bar, the author row, the intro, a download button
 * and a four-column grid of its stickers. onCreate builds the views, registers a
 * DownloadStateListener with DownloadManager and calls load. load asks StoreApi.findPackage with a
 * PackageDetailCallback, and both of these receive this activity and can reach its package-private
 * members. showPackageDetail renders emojiPackage and emojis after they have been set. A long
 * press on a grid cell goes through ItemLongClickListener; showPreview draws that sticker large,
 * and tapping the preview hides it and clears the grid's selection.
 */
package com.valnezo.store.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.resourceutil.StringResources;
import com.ixdetec.bqmmsdk.ui.error.ErrorView;
import com.valnezo.sdk.display.DensityUtil;
import com.valnezo.store.StoreApi;
import com.valnezo.store.widget.DTStoreDownloadButton;
import com.valnezo.store.widget.DTStoreTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A sticker package (extra "package_id"): author, stickers, download with progress. */
public class DTStorePackageDetailActivity extends Activity {
    /** Author row of the package. */
    static class HeaderView extends LinearLayout {
        final LinearLayout authorLayout;
        final ImageView authorIcon;
        final TextView authorName;

        HeaderView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            // Icon (32dp) and name sit side by side in a horizontal row, with an 8dp gap before
            // the name, inside the vertical header.
            authorLayout = new LinearLayout(context);
            authorLayout.setGravity(Gravity.CENTER_VERTICAL);
            authorIcon = new ImageView(context);
            int size = DensityUtil.dpToPx(context, 32f);
            authorLayout.addView(authorIcon, new LayoutParams(size, size));
            authorName = new TextView(context);
            authorName.setPadding(DensityUtil.dpToPx(context, 8f), 0, 0, 0);
            authorLayout.addView(authorName);
            addView(authorLayout);
        }

        void setAuthor(String icon, String name) {
            authorName.setText(name);
            // With no icon URL the ImageView keeps whatever it showed before.
            if (icon != null) {
                Glide.with(getContext()).load(icon).into(authorIcon);
            }
        }
    }

    /** The package's stickers; a long-pressed one is marked selected. */
    static class GridAdapter extends BaseAdapter {
        private final Context context;
        /**
         * Never null, because setData replaces a null list with an empty one; getCount can always
         * call size.
         */
        private List<Emoji> data = new ArrayList<>();
        /**
         * -1 means no cell is selected; getView highlights only the cell whose position equals
         * this value.
         */
        private int selected = -1;

        GridAdapter(Context context) {
            this.context = context;
        }

        void setData(List<Emoji> emojis) {
            data = emojis != null ? emojis : new ArrayList<>();
            notifyDataSetChanged();
        }

        void setSelectedPosition(int position) {
            selected = position;
            notifyDataSetChanged();
        }

        int getSelectedPosition() {
            return selected;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across setData calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView when the grid offers one, so every property below is set
            // on each call; the transparent background clears a highlight left from an earlier
            // position.
            TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            Emoji e = data.get(position);
            v.setGravity(Gravity.CENTER);
            v.setMinHeight(DensityUtil.dpToPx(context, 64f));
            v.setText(e.getEmoText() != null ? e.getEmoText() : e.getEmoCode());
            v.setBackgroundColor(position == selected ? 0xFFE0F7FA : 0x00000000);
            return v;
        }
    }

    DTStoreDownloadButton downloadButton;
    EmojiPackage emojiPackage;
    /**
     * The sticker list given to the grid; showPreview indexes into it with grid positions, so it
     * must be the same list passed to gridAdapter.
     */
    List<Emoji> emojis;
    ErrorView errorView;
    GridAdapter gridAdapter;
    HeaderView headerView;
    private DTStoreTitleBar titleBar;
    private TextView introView;
    private ImageView previewView;
    private String packageId;
    private DownloadStateListener downloadStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageId = getIntent().getStringExtra("package_id");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new DTStoreTitleBar(this);
        root.addView(titleBar);
        int pad = DensityUtil.dpToPx(this, 12f);
        headerView = new HeaderView(this);
        headerView.setPadding(pad, pad, pad, 0);
        root.addView(headerView);
        introView = new TextView(this);
        introView.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(introView);
        downloadButton = new DTStoreDownloadButton(this);
        downloadButton.setLabel(StringResources.Text.download);
        downloadButton.setEnabled(false);
        downloadButton.setOnClickListener(v -> {
            if (emojiPackage != null) {
                // Disabled on click so a second tap cannot start the download twice; nothing in
                // this listener enables the button again.
                downloadButton.setEnabled(false);
                DownloadManager.getInstance().startDownload(emojiPackage);
            }
        });
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 44f));
        blp.setMargins(pad, 0, pad, pad);
        root.addView(downloadButton, blp);
        previewView = new ImageView(this);
        previewView.setVisibility(View.GONE);
        previewView.setOnClickListener(v -> {
            // Hiding the preview also clears the grid highlight, so the two stay in step.
            v.setVisibility(View.GONE);
            gridAdapter.setSelectedPosition(-1);
        });
        root.addView(previewView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 160f)));
        errorView = new ErrorView(this);
        errorView.setVisibility(View.GONE);
        errorView.reloadButton.setOnClickListener(v -> load());
        root.addView(errorView);
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        gridAdapter = new GridAdapter(this);
        grid.setAdapter(gridAdapter);
        grid.setOnItemLongClickListener(new ItemLongClickListener(this));
        // Height 0 with weight 1 lets the grid take the space left below the fixed views.
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        downloadStateListener = new DownloadStateListener(this);
        // Registered once per activity and removed in onDestroy with the same reference.
        DownloadManager.getInstance().addObserver(downloadStateListener);
        load();
    }

    private void load() {
        // Without a package_id extra no lookup is possible, so only the error view is shown.
        if (packageId == null) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        StoreApi.findPackage(packageId, new PackageDetailCallback(this));
    }

    void showPackageDetail() {
        titleBar.titleView.setText(emojiPackage.getName());
        introView.setText(emojiPackage.getIntro());
        gridAdapter.setData(emojis);
        // Fills the package's own sticker list from the separately loaded emojis when it is empty,
        // so the package passed to DownloadManager.startDownload carries them.
        if (emojiPackage.getEmojis() == null || emojiPackage.getEmojis().isEmpty()) {
            emojiPackage.setEmojis(emojis);
        }
        boolean downloading = DownloadManager.getInstance().isDownloading(emojiPackage.getGuid());
        // A package already marked downloaded wins over any download state; otherwise the button
        // reads downloading and stays disabled while DownloadManager reports this guid in
        // progress.
        if (emojiPackage.isIshaddown()) {
            downloadButton.setLabel(StringResources.Text.downloaded);
            downloadButton.setEnabled(false);
        } else {
            downloadButton.setLabel(downloading ? StringResources.Text.downloading : StringResources.Text.download);
            downloadButton.setEnabled(!downloading);
        }
    }

    /** Shows the long-pressed sticker big above the grid. */
    void showPreview(View view, int position) {
        // Ignores positions outside the shown list, including calls made before emojis is loaded.
        if (emojis == null || position < 0 || position >= emojis.size()) {
            return;
        }
        Emoji e = emojis.get(position);
        // Prefers the local image file when it exists; otherwise it uses the main image, and
        // nothing is loaded when both are missing.
        Object source = e.getPathofImage() != null && new File(e.getPathofImage()).isFile()
                ? new File(e.getPathofImage()) : e.getMainImage();
        previewView.setVisibility(View.VISIBLE);
        if (source != null) {
            Glide.with(this).load(source).into(previewView);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener, so download events stop reaching a destroyed activity.
        DownloadManager.getInstance().removeObserver(downloadStateListener);
        super.onDestroy();
    }
}
