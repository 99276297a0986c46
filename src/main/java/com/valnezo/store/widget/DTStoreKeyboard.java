/*
 * Stacks the sticker keyboard's page area, a "n / m" page indicator and a scrolling tab bar. bind
 * creates a StoreKeyboardPresenter once and sends it tab selections and closed promotion or ad
 * pages. Tab clicks other than the shop are handed to the presenter's selectIndex on a worker
 * thread. The shop tab notifies the presenter, clears its "new" dot and opens the package settings
 * screen. The tab bar is rebuilt by setItems.
 */
package com.valnezo.store.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.core.concurrent.Threads;
import com.valnezo.store.activity.DTStorePackageSettingActivity;
import com.valnezo.store.model.data.emoji.PackageEntry;
import com.valnezo.store.view.keyboard.pager.KeyboardController;

import java.util.ArrayList;

/**
 * The sticker keyboard: page area, page indicator and the tab bar (shop, recommend, emoji,
 * collection, then the user's packages). StoreManager.bindKeyboard connects it to the store.
 */
public class DTStoreKeyboard extends LinearLayout {
    /** "n / m" under the pages. */
    public static class PageIndicator extends TextView {
        /**
         * Page count and zero-based current page; both setters redraw the text.
         */
        private int count;
        private int current;

        PageIndicator(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        public void setPageCount(int count) {
            this.count = count;
            show();
        }

        public void setCurrentPage(int page) {
            current = page;
            show();
        }

        public int getPageCount() {
            return count;
        }

        public int getCurrentPage() {
            return current;
        }

        private void show() {
            // Count 3 and current 0 show "1 / 3"; a count of 0 shows nothing.
            setText(count > 0 ? (current + 1) + " / " + count : "");
        }
    }

    /** The tabs: -4 shop, -3 recommend, -2 emoji, -1 collection, 0.. packages. */
    public class TabBar extends HorizontalScrollView {
        private final LinearLayout row;
        private final ArrayList<Button> buttons = new ArrayList<>();
        /**
         * Parallel to buttons: the tab index of each button, used to match the selection.
         */
        private final ArrayList<Integer> indexes = new ArrayList<>();
        /**
         * Starts on -2, the emoji tab.
         */
        private int selected = -2;

        TabBar(Context context) {
            super(context);
            row = new LinearLayout(context);
            addView(row);
        }

        private void addTab(String label, int index) {
            Button b = new Button(getContext());
            b.setText(label);
            b.setAllCaps(false);
            b.setOnClickListener(v -> onTabClicked(index));
            row.addView(b);
            buttons.add(b);
            indexes.add(index);
        }

        /**
         * Rebuilds every tab in a fixed order, so the shop button is always the row's first child.
         * "Hot" is added only when recommend is loaded. Packages are labelled by name, or guid
         * when the name is null. The previous selection is reapplied at the end.
         */
        public void setItems(boolean recommendLoaded, ArrayList<PackageEntry> packages) {
            row.removeAllViews();
            buttons.clear();
            indexes.clear();
            addTab(shopTabNew ? "Shop \u2022" : "Shop", -4);
            if (recommendLoaded) {
                addTab("Hot", -3);
            }
            addTab("Emoji", -2);
            addTab("Saved", -1);
            for (int i = 0; i < packages.size(); i++) {
                PackageEntry p = packages.get(i);
                addTab(p.name != null ? p.name : p.guid, i);
            }
            setSelected(selected);
        }

        public void setSelected(int index) {
            selected = index;
            for (int i = 0; i < buttons.size(); i++) {
                // The selected tab is marked and coloured teal; all others are dark grey.
                buttons.get(i).setSelected(indexes.get(i) == index);
                buttons.get(i).setTextColor(indexes.get(i) == index ? Color.rgb(26, 198, 223) : Color.DKGRAY);
            }
        }

        public int getSelected() {
            return selected;
        }

        public int getTabCount() {
            return buttons.size();
        }
    }

    public final KeyboardController pageController;
    public final PageIndicator pageIndicator;
    public final TabBar tabBar;
    private boolean shopTabNew = false;
    private StoreKeyboardPresenter presenter;

    public DTStoreKeyboard(Context context) {
        this(context, null);
    }

    public DTStoreKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        pageController = new KeyboardController(context);
        addView(pageController, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        pageIndicator = new PageIndicator(context);
        addView(pageIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tabBar = new TabBar(context);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Does nothing when already bound, so repeated calls make no second presenter or listener.
     */
    public void bind() {
        if (presenter == null) {
            presenter = new StoreKeyboardPresenter(this, getContext());
            // A closed promotion or ad page is passed to the presenter as its tab type and source
            // index.
            pageController.setSourceCloseListener((type, index) -> {
                if (presenter != null) {
                    presenter.onTabPageSelected(type, index);
                }
            });
            presenter.postAttachKeyboard();
        }
    }

    /**
     * After unbind, clicks on non-shop tabs are ignored; the shop tab still opens settings.
     */
    public void unbind() {
        presenter = null;
    }

    public boolean isBound() {
        return presenter != null;
    }

    private void onTabClicked(int index) {
        // The shop tab shows no pages: it notifies the presenter, clears the dot and opens the
        // settings activity, adding NEW_TASK for non-Activity contexts.
        if (index == -4) {
            if (presenter != null) {
                presenter.postShopTabClick();
            }
            setShopTabNew(false);
            Intent intent = new Intent(getContext(), DTStorePackageSettingActivity.class);
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        } else if (presenter != null) {
            // The presenter is copied to a local so the worker still has it if unbind clears the
            // field before the task runs.
            final StoreKeyboardPresenter p = presenter;
            Threads.runOnWorker(() -> p.selectIndex(index));
        }
    }

    /** The indicator shows only when the tab has more than one page. */
    public void updateIndicator() {
        // INVISIBLE keeps the indicator's space, so the layout does not jump when a tab has one
        // page.
        pageIndicator.setVisibility(pageIndicator.getPageCount() > 1 ? VISIBLE : INVISIBLE);
    }

    public void setShopTabNew(boolean isNew) {
        // Nothing changes when the flag is already set to this value.
        if (shopTabNew != isNew) {
            shopTabNew = isNew;
            // Before setItems the row has no tabs to rename; setItems picks the label up from
            // shopTabNew later.
            if (tabBar.getTabCount() > 0) {
                ((Button) tabBar.row.getChildAt(0)).setText(isNew ? "Shop \u2022" : "Shop");
            }
        }
    }

    public boolean isShopTabNew() {
        return shopTabNew;
    }
}
