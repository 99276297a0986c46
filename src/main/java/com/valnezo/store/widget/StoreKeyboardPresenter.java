/*
 * Holds the selection state for a paged keyboard of tabs and connects the data sources to the
 * view. Tabs are encoded as -3 recommend, -2 Unicode emoji, -1 collection and 0 upward for
 * downloaded packs, and each tab remembers its last page. State changes run on the worker handler,
 * and snapshots are posted to the main handler, where they are applied only if the keyboard is
 * still reachable. Setup finishes once the keyboard is attached, the tabs are loaded and the
 * recent packs are fetched. After that, pack add and remove events shift the indices and redraw
 * only the pages they touch.
 */
package com.valnezo.store.widget;

import android.content.Context;
import android.text.TextUtils;

import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.core.concurrent.Threads;
import com.valnezo.promotion.AppConfig2;
import com.valnezo.sdk.PromotionManager;
import com.valnezo.store.StoreEvents;
import com.valnezo.store.manager.CollectionManager;
import com.valnezo.store.manager.DataManager;
import com.valnezo.store.entity.api.collection.CollectionItem;
import com.valnezo.store.model.data.emoji.PackageEntry;
import com.valnezo.store.model.data.emoji.PreloadPackage;
import com.valnezo.store.model.data.emoji.RecommendPackageResponse;
import com.valnezo.store.network.request.StoreSettingRequest;
import com.valnezo.store.view.keyboard.pager.KeyboardController;
import com.valnezo.store.tab.CollectTab;
import com.valnezo.store.tab.ItemWrapper;
import com.valnezo.store.view.tab.TabItem;
import com.valnezo.store.tab.TabManager;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.download.event.DownloadEvent;
import com.ixdetec.bqmmsdk.download.event.DownloadListener;
import com.ixdetec.bqmmsdk.utils.SdkPrefs;
import com.ixdetec.bqmmsdk.statistics.model.EventNames;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class StoreKeyboardPresenter implements DataManager.DataListener {
    /**
     * Held weakly so the presenter does not keep the view alive; every view update checks for
     * null, and the progress notifiers unregister the download listener once the view is gone.
     */
    final WeakReference<DTStoreKeyboard> keyboardRef;
    final TabManager storeModel;


    /**
     * Set from the store setting response; saved as the already-prompted GUID when the shop tab
     * click is reported.
     */
    String currentGuid;

    /**
     * GUIDs of downloaded packs, with new ones put first; used to fetch the packs and to keep
     * downloaded packs out of the recommend list.
     */
    final ArrayList<String> orderedGuids = new ArrayList<>();
    private RecommendPackageResponse currentPackage;

    private boolean listenerAttached = false;
    /**
     * This flag, listenerAttached and packsLoaded are the three gates checked by
     * initializeIfReady; initialized then allows pack add and remove events to change the view
     * state.
     */
    boolean recentLoaded = false;
    private boolean packsLoaded = false;
    private boolean initialized = false;

    //当前选中项目：-3 推荐，-2 Unicode 表情，-1 收藏，>= 0 为 items 中的表情包
    int selectedIndex = -1;
    //当前选中项目的第几页
    int selectedOffset = -1;

    //前一页表情项目
    int prevIndex = -1;
    int prevOffset = -1;

    //后一页表情项目
    int nextIndex = -1;
    int nextOffset = -1;

    //之前视图选中项目，用于设置选中项目变化后，恢复到之前所选项目
    private int recommendOffset = 0;
    private int unicodeOffset = 0;
    private int collectionOffset = 0;
    /**
     * Remembered page per pack, index-aligned with storeModel.items, so every insert or removal
     * must touch both lists.
     */
    final ArrayList<Integer> itemOffsets = new ArrayList<>();

    /**
     * Written by StoreSettingCallback and cleared once the shop tab click is reported.
     */
    boolean hasNewPack = false;

    /**
     * Kept in a field because each method reference creates a new object, and the same instance is
     * needed to unregister later.
     */
    private DownloadListener downloadListener = this::onDownloadEvent;
    private void onDownloadEvent(DownloadEvent event) {
        // Moves download events onto the worker handler, where the other presenter state is
        // changed.
        Threads.workerHandler.post(() -> this.onPackageDownloadChanged(event));
    }

    StoreKeyboardPresenter(
            DTStoreKeyboard keyboard, Context context) {
        keyboardRef = new WeakReference<>(keyboard);

        // The three async steps that follow can finish in any order, so each sets its own flag and
        // calls initializeIfReady; the keyboard side sets the fourth input through
        // postAttachKeyboard.
        storeModel = new TabManager(context);
        StoreEvents.withCollectionManager(this::bindDataCallbacks);
        storeModel.loadTabs(this::onPacksLoaded);
        StoreEvents.withDataManager(this::registerDataListener);
        // The result goes to StoreSettingCallback, which decides whether the shop tab shows a
        // new-pack marker.
        new StoreSettingRequest().execute(new StoreSettingCallback(this, AbstractCallback.CallbackContext.UI));
        DownloadManager.getInstance().register(downloadListener);
    }

    /**
     * Copies the items and selectedIndex on the worker, so the main-thread update sees one
     * consistent snapshot even if the fields change before it runs.
     */
    final void postKeyboardRefresh() {
        ArrayList<PackageEntry> items = new ArrayList<>(storeModel.items);
        int selectedIndex = this.selectedIndex;
        Threads.mainHandler.post(() -> applyKeyboardList(items, selectedIndex));
    }

    /**
     * Each model call returns a {tabIndex, page} pair; this must run after every change to
     * selectedIndex or selectedOffset, because swipes and progress routing read these fields.
     */
    final void updateAdjacentIndices() {
        int[] prev = storeModel.previousPosition(selectedIndex, selectedOffset);
        prevIndex = prev[0];
        prevOffset = prev[1];

        int[] next = storeModel.nextPosition(selectedIndex, selectedOffset);
        nextIndex = next[0];
        nextOffset = next[1];
    }

    /**
     * Reports the click with isNew "1" when a new pack was flagged, and saves currentGuid as
     * prompted so that GUID does not raise the flag again; a second event records a click at tab
     * index 0.
     */
    private void reportClickShopTab() {
        BQMMEventParam param = new BQMMEventParam();
        if (hasNewPack) {
            SdkPrefs.getInstance().setNewEmojiPrompt(currentGuid);
            hasNewPack = false;
            param.setIsNew("1");
        } else {
            param.setIsNew("0");
        }

        StoreEvents.trackEvent(EventNames.Name.clickShopTab.toString(), param);
        BQMMEventParam eventParam = new BQMMEventParam();
        eventParam.setIndex(0);
        StoreEvents.trackEvent(EventNames.Name.clickTabAt.toString(), eventParam);
    }

    /**
     * Runs on the worker; the attached flag is set even when the view is already gone, while the
     * selection listener is set only on a live view.
     */
    private void onKeyboardAttached() {
        listenerAttached = true;

        DTStoreKeyboard keyboard = keyboardRef.get();
        if (keyboard != null) {
            keyboard.pageController.setListener(new SelectionListener(this));
        }

        initializeIfReady();
    }

    private void onPacksLoaded() {
        packsLoaded = true;
        initializeIfReady();
    }

    /**
     * Rebuilds the recommend entries from the preload list, leaving out packs already in
     * orderedGuids; with no response, or one not yet initialised, the list stays empty.
     */
    private void rebuildRecentPacks() {
        storeModel.recommendTab.items.clear();
        if (currentPackage != null && currentPackage.initialized) {
            PreloadPackage[] pps = currentPackage.preloadPackages;
            if (pps != null) {
                for (PreloadPackage pp : pps) {
                    if (!orderedGuids.contains(pp.guid)) {
                        storeModel.recommendTab.items.add(pp);
                    }
                }
            }
        }
    }

    /**
     * If the collection tab is selected, its page is clamped because the page count may have
     * changed; otherwise a redraw happens only when a neighbouring page is the collection tab.
     */
    private void resetSelection() {
        if (selectedIndex == -1) {
            selectedOffset = storeModel.clampPage(-1, selectedOffset);
            updateAdjacentIndices();
            refreshKeyboardView(false);
        } else if (prevIndex == -1 || nextIndex == -1) {
            updateAdjacentIndices();
            refreshKeyboardView(false);
        }
    }

    /**
     * Puts the collection tab into its loading state before any data arrives.
     */
    private void loadCollection() {
        storeModel.collectTab.empty = false;
        storeModel.collectTab.loading = true;
        storeModel.collectTab.rebuildPages();
        resetSelection();
    }

    /**
     * Shows the Unicode tab at once so the keyboard has content while the recommend data and packs
     * load.
     */
    private void registerDataListener(DataManager dataManager) {
        dataManager.fetchRecommend((resp, guids) -> onDataLoaded(dataManager, resp, guids), this);
        storeModel.emojiTab.rebuildPages();
        setSelection(-2, 0);
    }

    /**
     * The recent GUIDs are appended, so any GUIDs that onPackageAdded put in front earlier stay
     * first.
     */
    private void onDataLoaded(DataManager dataManager, RecommendPackageResponse resp,
                              ArrayList<String> recentGuids) {
        orderedGuids.addAll(recentGuids);
        currentPackage = resp;
        rebuildRecentPacks();
        dataManager.fetchPackages(orderedGuids, new InitDataCallback(this));
    }

    void postShopTabClick() {
        Threads.workerHandler.post(this::reportClickShopTab);
    }

    /**
     * Leaves the loading state before the pages are rebuilt; a null collection leaves only the
     * first entry.
     */
    public void onCollectionLoaded(ArrayList<CollectionItem> collection) {
        CollectTab collectTab = storeModel.collectTab;
        collectTab.empty = false;
        collectTab.loading = false;
        // 保留第一项，替换其余收藏项
        while (storeModel.collectTab.items.size() > 1) {
            storeModel.collectTab.items.remove(1);
        }
        if (collection != null) {
            for (CollectionItem item : collection) {
                storeModel.collectTab.items.add(new ItemWrapper(false, item));
            }
        }
        storeModel.collectTab.rebuildPages();
        resetSelection();
    }

    void postAttachKeyboard() {
        Threads.workerHandler.post(this::onKeyboardAttached);
    }

    /**
     * Does nothing until all three flags are set. The recommend tab counts as loaded if it has
     * items or sources, and each recommend item gets a progress slot starting at -1, the value
     * download events use when neither downloading nor done. Selection starts on recommend (-3)
     * only when the config asks for it and the tab is loaded, otherwise on Unicode (-2).
     */
    final void initializeIfReady() {
        if (listenerAttached && packsLoaded && recentLoaded) {
            if (!storeModel.recommendTab.items.isEmpty()
                    || !storeModel.recommendTab.sources.isEmpty()) {
                storeModel.setLoaded(true);
            }
            storeModel.recommendTab.rebuildPages();
            for (PreloadPackage ignored : storeModel.recommendTab.items) {
                storeModel.itemProgress.add(-1f);
            }

            AppConfig2 config = PromotionManager.getConfig();
            setSelection(
                    config != null && storeModel.isLoaded() && TextUtils.equals(config.defaultLaunchPage, "recommend") ?
                            -3 : -2
                    , 0
            );
            initialized = true;
        }
    }

    private void bindDataCallbacks(CollectionManager collectionManager) {
        collectionManager.registerListenerOrFail(this::onCollectionLoaded, this::loadCollection);
    }

    /**
     * Only packs that the model maps to a position (indexOfTab >= 0) are tracked. Progress is
     * downloaded over total while downloading, 1 when done and -1 otherwise.
     */
    private void onPackageDownloadChanged(DownloadEvent event) {
        EmojiPackage pack = event.getPackage();
        if (pack != null) {
            String guid = pack.getGuid();
            int pos = storeModel.indexOfTab(guid);
            if (pos >= 0) {
                float progress;
                if (event.state == DownloadEvent.State.DOWNLOADING) {
                    progress = event.getDownloaded() / event.getTotal();
                } else if (event.state == DownloadEvent.State.DONE) {
                    progress = 1f;
                } else {
                    progress = -1;
                }
                storeModel.setProgress(pos, progress);

                // Each of the three visible pages is checked on its own, and one shows progress
                // only when its tab is recommend (-3) and its page equals pos, so one event can
                // update several pages.
                if (-3 == prevIndex && pos == prevOffset) {
                    float p = progress;
                    Threads.mainHandler.post(() -> notifyEmojiProgress(p));
                }
                if (-3 == selectedIndex && pos == selectedOffset) {
                    float p = progress;
                    Threads.mainHandler.post(() -> notifyRecommendProgress(p));
                }
                if (-3 == nextIndex && pos == nextOffset) {
                    float p = progress;
                    Threads.mainHandler.post(() -> notifyCollectionProgress(p));
                }
            }
        }
    }

    /**
     * Runs on the worker after an entry is removed from a tab. The selected tab gets its page
     * clamped and a reset redraw; for other tabs only the neighbours are recomputed and redrawn
     * without reset.
     */
    private void handleTabSelection(TabItem.TabType type, int index) {
        // Update current items
        if (type == TabItem.TabType.RECOMMEND) {
            storeModel.recommendTab.removeSource(index);
            // With no recommend pages left, the tab is marked not loaded and the tab bar is
            // refreshed; if it was selected, the view falls back to page 0 of Unicode.
            if (storeModel.recommendTab.pages.isEmpty()) {
                if (selectedIndex == -3) { // Switch tab to emoji
                    selectedIndex = -2;
                    selectedOffset = 0;
                }
                storeModel.setLoaded(false);
                postKeyboardRefresh();
            }

            selectedOffset = storeModel.clampPage(selectedIndex, selectedOffset);
            updateAdjacentIndices();
            refreshKeyboardView(true);
        } else if (type == TabItem.TabType.UNICODE_EMOJI) {
            storeModel.emojiTab.removeSource(index);

            if (selectedIndex == -2) {
                selectedOffset = storeModel.clampPage(selectedIndex, selectedOffset);
                updateAdjacentIndices();
                refreshKeyboardView(true);
            } else {
                updateAdjacentIndices();
                refreshKeyboardView(false);
            }
        } else if (type == TabItem.TabType.COLLECTION) {
            storeModel.collectTab.removeSource(index);
            if (selectedIndex == -1) {
                selectedOffset = storeModel.clampPage(selectedIndex, selectedOffset);
                updateAdjacentIndices();
                refreshKeyboardView(true);
            } else {
                updateAdjacentIndices();
                refreshKeyboardView(false);
            }
        }
    }

    /**
     * Runs on the main handler; a cleared view reference is where the download listener is
     * dropped, so later download events stop reaching the presenter.
     */
    private void notifyRecommendProgress(float progress) {
        DTStoreKeyboard keyboard = keyboardRef.get();
        if (keyboard != null) {
            keyboard.pageController.setCurrentProgress(progress);
        } else {
            DownloadManager.getInstance().unregister(downloadListener);
        }
    }

    private void notifyEmojiProgress(float progress) {
        DTStoreKeyboard keyboard = keyboardRef.get();
        if (keyboard != null) {
            keyboard.pageController.setPrevProgress(progress);
        } else {
            DownloadManager.getInstance().unregister(downloadListener);
        }
    }

    private void notifyCollectionProgress(float progress) {
        DTStoreKeyboard keyboard = keyboardRef.get();
        if (keyboard != null) {
            keyboard.pageController.setNextProgress(progress);
        } else {
            DownloadManager.getInstance().unregister(downloadListener);
        }
    }

    /**
     * Marks the collection tab empty and rebuilds its pages, but redraws only if od is the tab
     * index of one of the three visible pages.
     */
    public void onTabChanged(int od) {
        storeModel.collectTab.empty = true;
        storeModel.collectTab.loading = false;
        storeModel.collectTab.rebuildPages();

        if (selectedIndex == od || prevIndex == od || nextIndex == od) {
            updateAdjacentIndices();
            refreshKeyboardView(false);
        }
    }

    public void onTabPageSelected(TabItem.TabType type, int index) {
        Threads.workerHandler.post(() -> handleTabSelection(type, index));
    }

    /**
     * Reads every field on the worker into locals before posting, so the main thread applies one
     * snapshot; reset is passed on to setPages.
     */
    void refreshKeyboardView(boolean reset) {
        // 上一个key
        int prevIndex = this.prevIndex;
        int prevOffset = this.prevOffset;
        // key
        int selectedIndex = this.selectedIndex;
        int selectedOffset = this.selectedOffset;
        int countPage /* count FOR ALL SELECTED ITEM */ = storeModel.pageCount(selectedIndex);
        //下一个key
        int nextIndex = this.nextIndex;
        int nextOffset = this.nextOffset;

        // Progress and page contents are taken from the model for the same {index, page} pairs
        // that updateAdjacentIndices last computed.
        float prevPrg = storeModel.progressOf(prevIndex, prevOffset);
        float currPrg = storeModel.progressOf(selectedIndex, selectedOffset);
        float nextPrg = storeModel.progressOf(nextIndex, nextOffset);

        // get page
        TabItem prevList = storeModel.pageItems(prevIndex, prevOffset);//前
        TabItem currList = storeModel.pageItems(selectedIndex, selectedOffset);//中
        TabItem nextList = storeModel.pageItems(nextIndex, nextOffset);//后

        ArrayList<PackageEntry> items = new ArrayList<>(storeModel.items);

        Threads.mainHandler.post(() -> applyKeyboardState(items, countPage, selectedOffset, reset,
                prevIndex, prevOffset, prevList,
                selectedIndex, currList,
                nextIndex, nextOffset, nextList, prevPrg, currPrg, nextPrg));
    }

    /**
     * Ignores the tab already selected and indices outside the allowed range: the floor is -3 only
     * when recommend is loaded, else -2, and the ceiling is the pack count. The tab's remembered
     * page is restored after clamping, because the tab's page count may have changed since.
     */
    void selectIndex(int index) {
        if (index != selectedIndex
                && index >= (storeModel.isLoaded() ? -3 : -2)
                && index < storeModel.items.size()) {
            if (index >= 0 && index < itemOffsets.size()) {
                int off = itemOffsets.get(index);
                setSelection(index, storeModel.clampPage(index, off));
            } else if (index == -1) {
                setSelection(index, storeModel.clampPage(index, collectionOffset));
            } else if (index == -2) {
                setSelection(index, storeModel.clampPage(index, unicodeOffset));
            } else if (index == -3) {
                setSelection(index, storeModel.clampPage(index, recommendOffset));
            } else {
                setSelection(index, 0);
            }
        }
    }

    /**
     * Swipe and tap selections go through the worker, like every other state change.
     */
    void postSelectItem(int index, int offset) {
        Threads.runOnWorker(() -> selectItem(index, offset));
    }


    /**
     * The only place that stores the new page as the tab's remembered page; it then recomputes the
     * neighbours and pushes both the tab bar and the pages with a reset.
     */
    private void setSelection(int index, int offset) {
        selectedIndex = index;
        selectedOffset = offset;
        // A pack index with no itemOffsets entry keeps no remembered page.
        if (index >= 0 && index < itemOffsets.size()) {
            itemOffsets.set(index, offset);
        } else if (index == -1) {
            collectionOffset = offset;
        } else if (index == -2) {
            unicodeOffset = offset;
        } else if (index == -3) {
            recommendOffset = offset;
        }
        updateAdjacentIndices();
        postKeyboardRefresh();
        refreshKeyboardView(true);
    }

    /**
     * Main thread only; isLoaded is read at apply time, not taken from the snapshot.
     */
    private void applyKeyboardList(ArrayList<PackageEntry> items, int selectedIndex) {
        DTStoreKeyboard keyboard = keyboardRef.get();
        if (keyboard != null) {
            keyboard.tabBar.setItems(storeModel.isLoaded(), items);
            keyboard.tabBar.setSelected(selectedIndex);
        }
    }


    /**
     * Applies a worker snapshot on the main thread; the tab bar is set again here, so a page
     * refresh also picks up pack list changes.
     */
    private void applyKeyboardState(ArrayList<PackageEntry> items,
                                    int countPage,
                                    int selectedOffset,
                                    boolean reset,
                                    int prevIndex,
                                    int prevOffset,
                                    TabItem prevItems,
                                    int selectedIndex,
                                    TabItem selectedItems,
                                    int nextIndex,
                                    int nextOffset,
                                    TabItem nextItems,
                                    float prevPrg, float currPrg, float nextPrg) {
        DTStoreKeyboard keyboard = keyboardRef.get();
        if (keyboard != null) {
            keyboard.tabBar.setItems(storeModel.isLoaded(), items);
            keyboard.pageIndicator.setPageCount(countPage);
            keyboard.updateIndicator();
            keyboard.pageIndicator.setCurrentPage(selectedOffset);
            KeyboardController controller = keyboard.pageController;
            controller.setPages(reset, prevIndex, prevOffset, prevItems,
                    selectedIndex, selectedOffset, selectedItems,
                    nextIndex, nextOffset, nextItems);
            controller.setProgress(prevPrg, currPrg, nextPrg);
        }
    }

    private void selectItem(int index, int offset) {
        setSelection(index, offset);
    }

    /**
     * Used after onGuidsChanged; ReloadDataCallback refills the cleared items in the new order.
     */
    private void reloadRecentPacks(DataManager dataManager) {
        dataManager.fetchPackages(orderedGuids, new ReloadDataCallback(this));
    }

    @Override
    public void onPackageAdded(PackageEntry pacakge) {
        // The GUID is always recorded first; before setup finishes nothing else is needed, since
        // InitDataCallback builds the items from this list.
        orderedGuids.add(0, pacakge.guid);
        if (!initialized) {
            return;
        }

        // splitIndex becomes the recommend position of the now-downloaded pack, or stays -1; pos
        // counts up to the match and equals the item count when nothing matched.
        int splitIndex = -1;
        int pos = 0;
        {
            Iterator<PreloadPackage> iterator = storeModel.recommendTab.items.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next().guid, pacakge.guid)) {
                    iterator.remove();
                    storeModel.removeProgressAt(pos);
                    splitIndex = pos;
                    break;
                }
                pos += 1;
            }

            // A recommend page whose index equals pos is also treated as the split page.
            for (int sel = 0; sel < storeModel.recommendTab.pages.size(); sel++) {
                Integer in = storeModel.recommendTab.pages.get(sel).index;
                if (in != null) {
                    if (in == pos) {
                        splitIndex = pos;
                    }
                }
            }
        }

        storeModel.recommendTab.rebuildPages();
        boolean reset = false;
        // Recommend tab is now empty: mark it not loaded and forget its remembered page. If it was
        // selected, move to the Unicode tab.
        if (storeModel.recommendTab.items.isEmpty() && storeModel.recommendTab.sources.isEmpty()) {
            storeModel.setLoaded(false);
            recommendOffset = 0;
            if (selectedIndex == -3) { // Switch tab to emoji
                selectedIndex = -2;
                selectedOffset = 0;
                reset = true;
            }
        }

        // The new pack goes to the front of both aligned lists, so any selected pack index moves
        // up by one: with pack 2 selected, selectedIndex becomes 3 and still shows the same pack.
        storeModel.items.add(0, pacakge);
        itemOffsets.add(0, 0);

        int lastSelectedIndex = selectedIndex;
        if (lastSelectedIndex >= 0) {
            selectedIndex += 1;
        }

        // Keeps the recommend view on the same entry: with splitIndex 1 and selectedOffset 3 the
        // offset becomes 2; if the shown page was the removed one, the offset is only pulled back
        // inside the new page count.
        if (!reset && selectedIndex == -3) {
            if (splitIndex >= 0 && selectedOffset > splitIndex) {
                selectedOffset -= 1;
            } else if (selectedOffset == splitIndex) {
                if (selectedOffset >= storeModel.recommendTab.pages.size()) {
                    selectedOffset = storeModel.recommendTab.pages.size() - 1;
                }
            }
        }

        updateAdjacentIndices();
        postKeyboardRefresh();

        // A reset redraw happens only when the current page changed; otherwise a plain redraw
        // happens when a neighbour was the removed recommend page or a neighbour is pack 0, the
        // slot the new pack now fills.
        final boolean currentChanged = reset
                || (splitIndex >= 0 && selectedIndex == -3 && splitIndex == selectedOffset);
        final boolean adjacentChanged = splitIndex >= 0
                && (prevIndex == -3 && splitIndex == prevOffset
                || nextIndex == -3 && splitIndex == nextOffset);
        if (!currentChanged && !adjacentChanged
                && (prevIndex != 0 && nextIndex != 0)) {
            return;
        }
        refreshKeyboardView(currentChanged);
    }


    @Override
    public void onPackageRemoved(PackageEntry pkg) {
        // rebuildRecentPacks below can add the pack back to recommend once its GUID is gone from
        // orderedGuids.
        orderedGuids.remove(pkg.guid);
        if (!initialized) {
            return;
        }
        rebuildRecentPacks();
        storeModel.recommendTab.rebuildPages();

        int packIndex = -1;
        for (int i = 0; i < storeModel.items.size(); ++i) {
            PackageEntry current = storeModel.items.get(i);
            if (current == null || !TextUtils.equals(current.guid, pkg.guid)) {
                continue;
            }
            packIndex = i;
            break;
        }
        // Computed before any index shifts, so it compares the pack's old position against the
        // current visible pages.
        boolean ignore = (packIndex == prevIndex || packIndex == selectedIndex || packIndex == nextIndex);

        if (packIndex >= 0) {
            storeModel.items.remove(packIndex);
            itemOffsets.remove(packIndex);

            int selected = selectedIndex;
            // Packs at or before the selection move it down by one, and removing the selected pack
            // also resets its page: removing selected pack 0 leaves selectedIndex -1, the
            // collection tab, on page 0.
            if (packIndex <= selected) {
                if (packIndex == selected) {
                    selectedOffset = 0;
                }
                selectedIndex -= 1;
            }
        }

        boolean reset = false;
        // reset here means recommend has content; becameLoaded marks the case where that content
        // has just come back, so the tab is shown again from page 0.
        if (!storeModel.recommendTab.items.isEmpty() || !storeModel.recommendTab.sources.isEmpty()) {
            reset = true;
        }
        boolean becameLoaded = !storeModel.isLoaded() && reset;
        if (becameLoaded) {
            storeModel.setLoaded(true);
            recommendOffset = 0;
        }

        storeModel.reset();

        updateAdjacentIndices();
        postKeyboardRefresh();
        // Redraws when the removed pack was on a visible page (with reset), or when recommend is
        // loaded and the previous page is the recommend tab; otherwise only the tab bar refresh
        // above applies.
        if ((!storeModel.isLoaded() && !becameLoaded) || prevIndex != -3) {
            if (!ignore) {
                return;
            }
        }
        refreshKeyboardView(ignore);
    }

    @Override
    public void onGuidsChanged(ArrayList<String> guids) {
        // Replaces the order wholesale and clears the items; itemOffsets is not touched here.
        orderedGuids.clear();
        orderedGuids.addAll(guids);
        storeModel.items.clear();
        StoreEvents.withDataManager(this::reloadRecentPacks);
    }

}
