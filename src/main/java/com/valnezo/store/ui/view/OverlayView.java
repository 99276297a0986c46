/*
 * Builds the GIF popup as a vertical stack: a search row with a close button, a status line, and a
 * scrolling three-column grid of thumbnails. A ListLoader fetches trending GIFs at construction
 * and search results when the search key is pressed. Its callbacks post to the main thread, where
 * showItems rebuilds the grid from the loader's items. Tapping a thumbnail passes the GIF's main
 * URL and size to StoreManager's send listener and releases the overlay.
 */
package com.valnezo.store.ui.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valnezo.promotion.ImageInfo;
import com.valnezo.sdk.display.DensityUtil;
import com.valnezo.sdk.loader.ListLoader;
import com.valnezo.store.StoreManager;
import com.valnezo.store.overlay.KeyboardOverlay;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;

/** The GIF popup: search box, trending/search results; picking a GIF sends it and closes. */
public class OverlayView extends LinearLayout {
    private final KeyboardOverlay overlay;
    /**
     * Search and trending share this loader; showItems always reads its items list rather than the
     * array passed to onLoaded.
     */
    private final ListLoader loader = new ListLoader(20, false);
    private final GridLayout grid;
    private final TextView status;
    /**
     * Loader callbacks are posted through this handler so the grid and status views are only
     * changed on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public OverlayView(KeyboardOverlay overlay) {
        super(overlay.getActivity());
        this.overlay = overlay;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.argb(240, 255, 255, 255));
        status = new TextView(getContext());
        LinearLayout top = new LinearLayout(getContext());
        final EditText search = new EditText(getContext());
        search.setHint("Search GIFs");
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // An empty or blank query falls back to trending. Returning true consumes the search
        // action.
        search.setOnEditorActionListener((v, actionId, event) -> {
            String q = v.getText().toString().trim();
            if (q.isEmpty()) {
                loader.loadTrending();
            } else {
                loader.search(q, true);
            }
            status.setText("Loading...");
            return true;
        });
        top.addView(search, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button close = new Button(getContext());
        close.setText("Close");
        close.setOnClickListener(v -> overlay.release());
        top.addView(close);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(status);
        ScrollView scroll = new ScrollView(getContext());
        grid = new GridLayout(getContext());
        grid.setColumnCount(3);
        scroll.addView(grid);
        // Zero height with weight 1 lets the scroll area take whatever height the search row and
        // status line leave.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        loader.setListener(new ListLoader.LoadListener() {
            @Override
            public void onLoaded(ListLoader l, ImageInfo[] items) {
                // The items argument is not used; showItems redraws from loader.items.
                main.post(() -> showItems());
            }

            @Override
            public void onFailed() {
                main.post(() -> status.setText("Loading failed"));
            }
        });
        status.setText("Loading...");
        // The popup starts on trending GIFs before any search is typed.
        loader.loadTrending();
    }

    private void showItems() {
        grid.removeAllViews();
        // "No GIFs" for an empty list; otherwise the status line is cleared, replacing
        // "Loading...".
        status.setText(loader.items.isEmpty() ? "No GIFs" : "");
        int size = DensityUtil.dpToPx(getContext(), 100f);
        for (ListLoader.ListItem item : loader.items) {
            // Entries without an image or a main URL are skipped, since the main URL is what gets
            // sent.
            if (item.item == null || item.item.main == null) {
                continue;
            }
            final ImageInfo gif = item.item;
            ImageView v = new ImageView(getContext());
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            v.setLayoutParams(lp);
            // The thumbnail is preferred for the grid; the main URL is used when there is none.
            Glide.with(getContext()).load(gif.thumb != null ? gif.thumb : gif.main).into(v);
            v.setOnClickListener(x -> {
                DTStoreSendMessageListener l = StoreManager.getSendMessageListener();
                if (l != null) {
                    // Without a send listener nothing is sent, but the popup still closes below.
                    l.onSendGif(gif.main, gif.width, gif.height);
                }
                overlay.release();
            });
            grid.addView(v);
        }
    }
}
