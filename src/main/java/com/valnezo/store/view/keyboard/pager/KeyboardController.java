/*
 * Draws the keyboard's current page into a four-column grid, beneath a row of previous/next
 * buttons with a title in between and a download progress bar. The code that owns the pages calls
 * setPages to say which page is current and setProgress or setCurrentProgress to report downloads.
 * Navigation taps and promotion closes go out through Listener and SourceCloseListener. render
 * picks the page kind from whichever TabContent field is set. Taps on cells insert text into
 * StoreManager's edit view, send stickers or GIFs through its send listener, start a package
 * download, or open the settings, promotion or web view screens.
 */
package com.valnezo.store.view.keyboard.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.ui.error.PromotionLayout;
import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.sdk.display.DensityUtil;
import com.valnezo.sdk.promotion.PromotionLauncher;
import com.valnezo.store.StoreManager;
import com.valnezo.store.activity.DTStorePackageSettingActivity;
import com.valnezo.store.entity.api.collection.CollectionItem;
import com.valnezo.store.session.SessionCodec;
import com.valnezo.store.tab.ItemWrapper;
import com.valnezo.store.tab.Placeholder;
import com.valnezo.store.tab.TabContent;
import com.valnezo.store.view.tab.TabItem;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.widget.DTStoreEditView;

/** The keyboard's page area: shows the selected page, with previous/next and download progress. */
public class KeyboardController extends LinearLayout {
    /**
     * onPrevious and onNext are fired by the "<" and ">" buttons.
     */
    public interface Listener {
        void onPrevious();

        void onNext();

        void onItemSelected(int tabIndex, int page);
    }

    /** Removes a promotion/ad page the user closed. */
    public interface SourceCloseListener {
        void onSourceClosed(TabItem.TabType type, int sourceIndex);
    }

    private final GridLayout grid;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private Listener listener;
    private SourceCloseListener closeListener;
    /**
     * -4 is the shop tab's index in DTStoreKeyboard's tab bar; it is reported until setPages is
     * first called.
     */
    private int currentIndex = -4;
    private int currentPage = 0;
    private TabItem current;
    /**
     * The three progress fields start at -2, which means "not a download page".
     */
    private float prevProgress = -2f;
    private float currentProgress = -2f;
    private float nextProgress = -2f;

    public KeyboardController(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout nav = new LinearLayout(context);
        nav.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(context);
        prev.setText("<");
        prev.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPrevious();
            }
        });
        nav.addView(prev);
        progressText = new TextView(context);
        progressText.setGravity(Gravity.CENTER);
        // Weight 1 gives the title the width between the two buttons. render also uses it as the
        // page title.
        nav.addView(progressText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNext();
            }
        });
        nav.addView(next);
        addView(nav, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Horizontal style with a maximum of 100, so setCurrentProgress can scale a 0..1 fraction
        // to a percent.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new GridLayout(context);
        grid.setColumnCount(4);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSourceCloseListener(SourceCloseListener listener) {
        closeListener = listener;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public TabItem getCurrentItem() {
        return current;
    }

    /**
     * Only the current index, page and item are stored and drawn.
     */
    public void setPages(boolean reset, int prevIndex, int prevPage, TabItem prevItem,
                         int index, int page, TabItem item,
                         int nextIndex, int nextPage, TabItem nextItem) {
        // The item is compared by reference. With reset false and the same index, page and item,
        // nothing is redrawn and the grid keeps its views; reset forces a redraw.
        boolean changed = reset || index != currentIndex || page != currentPage || item != current;
        currentIndex = index;
        currentPage = page;
        current = item;
        if (changed) {
            render();
        }
    }

    /**
     * Only the current value affects the bar; the neighbours' values are just kept for their
     * getters.
     */
    public void setProgress(float prev, float curr, float next) {
        prevProgress = prev;
        nextProgress = next;
        setCurrentProgress(curr);
    }

    public void setPrevProgress(float progress) {
        prevProgress = progress;
    }

    public void setNextProgress(float progress) {
        nextProgress = progress;
    }

    public float getPrevProgress() {
        return prevProgress;
    }

    public float getNextProgress() {
        return nextProgress;
    }

    /** progress: 0..1 while downloading, 1 done, -1 not downloading, -2 not a download page. */
    public void setCurrentProgress(float progress) {
        currentProgress = progress;
        // For example, 0.37 shows the bar at 37, while 1 (done), -1 or -2 hide it.
        if (progress >= 0f && progress < 1f) {
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(Math.round(progress * 100));
        } else {
            progressBar.setVisibility(GONE);
        }
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Makes a 56dp square cell with 20sp centred text that runs the given click action.
     */
    private TextView cell(CharSequence text, View.OnClickListener click) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int size = DensityUtil.dpToPx(getContext(), 56f);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = size;
        lp.height = size;
        v.setLayoutParams(lp);
        v.setOnClickListener(click);
        return v;
    }

    private void render() {
        // The grid and title are cleared first, so an item that is not a TabContent leaves an
        // empty page.
        grid.removeAllViews();
        progressText.setText("");
        if (!(current instanceof TabContent)) {
            return;
        }
        TabContent page = (TabContent) current;
        if (page.emojis != null) {
            for (CharSequence emoji : page.emojis) {
                // Taps insert the emoji at the cursor of StoreManager's edit view; with no edit
                // view the tap does nothing.
                grid.addView(cell(emoji, v -> {
                    DTStoreEditView edit = StoreManager.getEditView();
                    if (edit != null) {
                        edit.insertText(emoji);
                    }
                }));
            }
        } else if (page.entries != null) {
            for (Emoji e : page.entries) {
                if (e != null) {
                    // Null entries are skipped. The label is the emoji's text, or its code when
                    // the text is null.
                    grid.addView(cell(e.getEmoText() != null ? e.getEmoText() : e.getEmoCode(), v -> sendSticker(e)));
                }
            }
        } else if (page.collection != null) {
            for (ItemWrapper w : page.collection) {
                if (w == null) {
                    continue;
                }
                // A flagged wrapper becomes the "Manage" cell that opens package settings instead
                // of a collected item.
                if (w.flag) {
                    grid.addView(cell("Manage", v -> openSettings()));
                } else if (w.item != null) {
                    CollectionItem item = w.item;
                    // Label is the item's type and data on two lines, e.g. "gif" above its URL.
                    grid.addView(cell(item.type + "\n" + item.emoji.getData(), v -> sendCollected(item)));
                }
            }
        } else if (page.recommend != null) {
            progressText.setText(page.recommend.name);
            Button download = new Button(getContext());
            download.setText("Download");
            // Starts downloading the recommended package by guid and name; this method does not
            // show the progress itself.
            download.setOnClickListener(v -> DownloadManager.getInstance()
                    .startDownload(new EmojiPackage(page.recommend.guid, page.recommend.name)));
            grid.addView(download);
        } else if (page.source != null) {
            // A source with a promotion is treated as a promotion; otherwise it is an ad.
            boolean isPromotion = page.source.promotion != null;
            progressText.setText(isPromotion ? "Promotion" : "Ad");
            if (isPromotion && page.source.promotion.image != null) {
                // A promotion shows its picture (a tap opens it) with a close button on it.
                PromotionLayout promotion = new PromotionLayout(getContext());
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                // The picture is given a fixed 240 by 120 dp area in the grid.
                lp.width = DensityUtil.dpToPx(getContext(), 240f);
                lp.height = DensityUtil.dpToPx(getContext(), 120f);
                promotion.setLayoutParams(lp);
                promotion.loadImage(page.source.promotion.image.url, page.source.promotion.image.width,
                        page.source.promotion.image.height, null);
                promotion.imageView.setOnClickListener(v -> openSource(page));
                promotion.closeButton.setOnClickListener(v -> {
                    if (closeListener != null) {
                        closeListener.onSourceClosed(page.type, page.sourceIndex);
                    }
                });
                grid.addView(promotion);
                // Return here so the plain Open and Close buttons below are added only for ads and
                // for promotions without an image.
                return;
            }
            Button open = new Button(getContext());
            // An ad's button uses its request title when there is one, otherwise "Open ad".
            open.setText(isPromotion ? "Open" : (page.source.request != null && page.source.request.title != null
                    ? page.source.request.title : "Open ad"));
            open.setOnClickListener(v -> openSource(page));
            grid.addView(open);
            Button close = new Button(getContext());
            close.setText("Close");
            // The page type and sourceIndex let the listener find which page to remove.
            close.setOnClickListener(v -> {
                if (closeListener != null) {
                    closeListener.onSourceClosed(page.type, page.sourceIndex);
                }
            });
            grid.addView(close);
        } else if (page.status != null) {
            // Placeholder pages only show a title: loading while the collection initialises, and a
            // failure message otherwise.
            progressText.setText(page.status == Placeholder.Status.INITIALIZING ? "Loading collection..." : "Collection failed to load");
        }
    }

    private void sendSticker(Emoji e) {
        DTStoreSendMessageListener l = StoreManager.getSendMessageListener();
        // Entries without a code are not sent. The code is wrapped by SessionCodec before it
        // reaches onSendSticker.
        if (l != null && e.getEmoCode() != null) {
            l.onSendSticker(new SessionCodec(e.getEmoCode(), null).encode(), e.getEmoText());
        }
    }

    private void sendCollected(CollectionItem item) {
        DTStoreSendMessageListener l = StoreManager.getSendMessageListener();
        if (l == null || item.emoji.getData() == null) {
            return;
        }
        // Collected "gif" items go out as a URL with zero width and height; any other type is sent
        // as a sticker code.
        if ("gif".equals(item.type)) {
            l.onSendGif(item.emoji.getData(), 0, 0);
        } else {
            l.onSendSticker(new SessionCodec(item.emoji.getData(), null).encode(), null);
        }
    }

    private void openSettings() {
        Context c = getContext();
        Intent intent = new Intent(c, DTStorePackageSettingActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    private void openSource(TabContent page) {
        Context c = getContext();
        // A promotion only opens with an Activity context, using the ad space key or "keyboard" as
        // the space name. Otherwise an ad with a click URL opens in the web view. A promotion
        // source has a null request, so with a non-Activity context a tap does nothing.
        if (page.source.promotion != null && c instanceof Activity) {
            PromotionLauncher.launch((Activity) c, page.source.promotion.promotion, page.source.promotion.image,
                    page.adSpace != null ? page.adSpace.getKey() : "keyboard", page.source.promotion.id, page.source.promotion.id);
        } else if (page.source.request != null && page.source.request.clickUrl != null) {
            Intent intent = new Intent(c, DTWebViewActivity.class);
            intent.putExtra("url", page.source.request.clickUrl);
            if (!(c instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            c.startActivity(intent);
        }
    }
}
