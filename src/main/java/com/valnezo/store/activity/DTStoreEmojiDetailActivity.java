/*
 * Shows one sticker, its package name, a download button and, when a video_url extra is present, a
 * video player. onCreate splits the emoji_code extra with SessionCodec into the sticker code and a
 * session id, builds the views and registers an observer with DownloadManager. It then either
 * takes the sticker from EmojiCache or asks the store for it through loadEmojiDetail. Once the
 * sticker is known, loadPackage looks up its package with an EmojiDetailLoadCallback. The
 * callbacks are built with this activity and can reach its package-private members.
 * onDownloadUpdate drives the button from download progress, and onDestroy removes the observer
 * and releases the player.
 */
package com.valnezo.store.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.core.EmojiCache;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.download.task.DownloadObserver;
import com.ixdetec.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmsdk.resourceutil.StringResources;
import com.ixdetec.bqmmsdk.ui.error.ErrorView;
import com.ixdetec.bqmmsdk.view.VideoPlayerView;
import com.valnezo.sdk.display.DensityUtil;
import com.valnezo.store.StoreApi;
import com.valnezo.store.network.model.EmojiData;
import com.valnezo.store.network.model.PackageData;
import com.valnezo.store.session.SessionCodec;
import com.valnezo.store.widget.DTStoreDownloadButton;
import com.valnezo.store.widget.DTStoreTitleBar;

import java.io.File;
import java.util.List;

/**
 * One sticker (extra "emoji_code", maybe encoded; "session_id") with its package and a download
 * button; a sticker with a video (extra "video_url") plays it.
 */
public class DTStoreEmojiDetailActivity extends Activity {
    /**
     * Package-private so that callback objects in this package, which are constructed with this
     * activity, can read and set them.
     */
    DTStoreDownloadButton downloadButton;
    View loadingView;
    Emoji emoji;
    EmojiPackage emojiPackage;
    List<Emoji> emojis;
    String emojiCode;
    String sessionId;
    private TextView nameView;
    private TextView packageView;
    private android.widget.ImageView imageView;
    private ErrorView unavailableView;
    private VideoPlayerView player;
    /**
     * Set before the store request is sent, so loadEmojiDetail sends it at most once; the retry
     * button clears it together with emoji to allow a new request.
     */
    private boolean detailRequested = false;
    /**
     * Kept in a field so onDestroy removes the same object it registered; a second method
     * reference would be a different object.
     */
    private final DownloadObserver downloadObserver = this::onDownloadUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String raw = getIntent().getStringExtra("emoji_code");
        // With no extra, an empty codec gives a null payload, which leads to onPackageUnavailable
        // further down.
        SessionCodec decoded = raw != null ? SessionCodec.decode(raw) : new SessionCodec(null, null);
        emojiCode = decoded.payload;
        // An explicit session_id extra takes precedence over the session carried inside the
        // encoded code.
        sessionId = getIntent().getStringExtra("session_id") != null ? getIntent().getStringExtra("session_id") : decoded.sessionId;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        DTStoreTitleBar title = new DTStoreTitleBar(this);
        title.titleView.setText("Sticker");
        root.addView(title);
        int pad = DensityUtil.dpToPx(this, 16f);
        imageView = new android.widget.ImageView(this);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 160f)));
        nameView = new TextView(this);
        nameView.setPadding(pad, pad, pad, 0);
        root.addView(nameView);
        packageView = new TextView(this);
        packageView.setPadding(pad, pad / 2, pad, pad);
        root.addView(packageView);
        downloadButton = new DTStoreDownloadButton(this);
        downloadButton.setLabel(StringResources.Text.download);
        // Stays disabled until showPackageInfo knows the package and its download state.
        downloadButton.setEnabled(false);
        downloadButton.setOnClickListener(v -> startDownload());
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 44f));
        blp.setMargins(pad, 0, pad, pad);
        root.addView(downloadButton, blp);
        loadingView = new TextView(this);
        ((TextView) loadingView).setText("Loading...");
        loadingView.setPadding(pad, pad, pad, pad);
        root.addView(loadingView);
        unavailableView = new ErrorView(this);
        unavailableView.setVisibility(View.GONE);
        // Retry resets both guards of loadEmojiDetail; without that, the call would only redraw
        // the current state and send no request.
        unavailableView.reloadButton.setOnClickListener(v -> {
            unavailableView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            detailRequested = false;
            emoji = null;
            loadEmojiDetail(emojiCode);
        });
        root.addView(unavailableView);
        String videoUrl = getIntent().getStringExtra("video_url");
        if (videoUrl != null) {
            player = new VideoPlayerView(this);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            boolean entering = getIntent().getBooleanExtra("is_entering_video_fullscreen", false);
            player.setListener(new VideoStateListener(this, player, getIntent().getIntExtra("video_width", 0),
                    screenWidth, videoUrl, entering, getIntent().getStringExtra("video_detail_url")));
            root.addView(player, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 200f)));
            if (entering) {
                player.enterFullscreen();
            }
            // Playback starts from the saved_video_progress extra, or from 0 when it is absent.
            player.play(videoUrl, getIntent().getIntExtra("saved_video_progress", 0));
        }
        setContentView(root);
        // Registered before loading starts; onDownloadUpdate ignores every task while emojiPackage
        // is still null.
        DownloadManager.getInstance().addObserver(downloadObserver);
        if (emojiCode == null) {
            onPackageUnavailable();
            return;
        }
        List<Emoji> local = EmojiCache.getInstance().getEmojis(emojiCode);
        // A cached sticker is used only if it names its package, because loadPackage needs that
        // id; otherwise the store is asked.
        if (local != null && !local.isEmpty() && local.get(0).getPackageId() != null) {
            emoji = local.get(0);
            showEmoji();
            loadPackage(emoji.getPackageId());
        } else {
            loadEmojiDetail(emojiCode);
        }
    }

    /** Asks the store for the sticker once; later calls show what is known. */
    void loadEmojiDetail(String code) {
        // A non-null emoji also counts as answered, so a sticker taken from the cache never
        // triggers a request.
        if (detailRequested || emoji != null) {
            showEmoji();
            return;
        }
        detailRequested = true;
        StoreApi.getObject("/emoji/" + code, EmojiData.PARSER, new DetailInfoCallback(this));
    }

    void loadPackage(String packageId) {
        // Draws the sticker before the package lookup, so the image does not wait for the lookup.
        showEmoji();
        StoreApi.findPackage(packageId, new EmojiDetailLoadCallback(this));
    }

    private void showEmoji() {
        if (emoji == null) {
            return;
        }
        nameView.setText(emoji.getEmoText() != null ? emoji.getEmoText() : emoji.getEmoCode());
        // Uses the local image path only if that file exists; otherwise it falls back to the main
        // image, and nothing is loaded when both are missing.
        Object source = emoji.getPathofImage() != null && new File(emoji.getPathofImage()).isFile()
                ? new File(emoji.getPathofImage()) : emoji.getMainImage();
        if (source != null) {
            Glide.with(this).load(source).into(imageView);
        }
    }

    void onPackageUnavailable() {
        loadingView.setVisibility(View.GONE);
        downloadButton.setEnabled(false);
        packageView.setText("This sticker's package is not available.");
        // The retry view appears only when no sticker could be shown; if a sticker is shown, the
        // package line alone reports the failure.
        if (emoji == null) {
            unavailableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires emojiPackage to be set. The button has three states: downloaded (disabled), in
     * progress according to DownloadManager (disabled), and otherwise an enabled download button.
     */
    void showPackageInfo(boolean downloaded) {
        packageView.setText(emojiPackage.getName());
        if (downloaded) {
            downloadButton.setLabel(StringResources.Text.downloaded);
            downloadButton.setEnabled(false);
        } else if (DownloadManager.getInstance().isDownloading(emojiPackage.getGuid())) {
            downloadButton.setLabel(StringResources.Text.downloading);
            downloadButton.setEnabled(false);
        } else {
            downloadButton.setLabel(StringResources.Text.download);
            downloadButton.setEnabled(true);
        }
    }

    private void startDownload() {
        if (emojiPackage == null) {
            return;
        }
        downloadButton.setEnabled(false);
        downloadButton.setProgressVisibility(1);
        downloadButton.setLabel(StringResources.Text.downloading);
        // DownloadManager receives the package directly only when it already carries stickers;
        // otherwise the full package is fetched first and handed to an EmojisLoadCallback.
        if (emojiPackage.getEmojis() != null && !emojiPackage.getEmojis().isEmpty()) {
            DownloadManager.getInstance().startDownload(emojiPackage);
        } else {
            StoreApi.getObject("/package/" + emojiPackage.getGuid(), PackageData.PARSER, new EmojisLoadCallback(this));
        }
    }

    private void onDownloadUpdate(DownloadTask task) {
        // Tasks are matched to this screen's package by guid, so downloads of other packages leave
        // the button alone.
        if (emojiPackage == null || !task.getEmojiPackage().getGuid().equals(emojiPackage.getGuid())) {
            return;
        }
        if (task.state == DownloadTask.State.DOWNLOADING && task.getTotal() > 0) {
            // Progress is shown as a percentage: 30 of 120 gives 30 * 100f / 120 = 25.0. The total
            // > 0 check avoids dividing by zero before the size is known.
            downloadButton.setProgress(StringResources.Text.downloading, task.getProgress() * 100f / task.getTotal());
        } else if (task.state == DownloadTask.State.DONE) {
            // Records the finished download on the in-memory package, then shows the downloaded
            // state.
            emojiPackage.setDownstate("1");
            downloadButton.setProgressVisibility(0);
            showPackageInfo(true);
        } else if (task.state == DownloadTask.State.FAIL) {
            downloadButton.setProgressVisibility(0);
            // showPackageInfo(false) checks isDownloading again and re-enables the button only if
            // the package is no longer in progress.
            showPackageInfo(false);
        }
    }

    @Override
    protected void onDestroy() {
        DownloadManager.getInstance().removeObserver(downloadObserver);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
