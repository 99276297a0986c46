/*
 * Coordinates the keyboard tabs using the index convention above: recommend packages one per page,
 * Unicode emojis 20 per page, collection items 8 per page, and the package groups in items at 8
 * entries per page. loadTabs starts all three loaders with a shared listener. Each notification
 * checks whether all three are loaded, and only then rebuilds the emoji and collection pages and
 * runs the callback. nextPosition, previousPosition and clampPage work with {tab, page} pairs
 * where -4 means no tab. pageItems builds the TabContent for one pair. itemProgress keeps one
 * progress value per recommend item.
 */
package com.valnezo.store.tab;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;

import com.valnezo.a.c.ads.AdSpaceConfig;
import com.valnezo.sdk.display.DensityUtil;
import com.valnezo.store.model.data.emoji.PackageEntry;
import com.valnezo.store.model.data.emoji.PreloadPackage;
import com.valnezo.store.view.tab.TabItem;
import com.ixdetec.bqmmsdk.resource.emoji.UnicodeEmojis;
import com.ixdetec.bqmmsdk.util.EmojiSpanHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

// tab下标：-3为推荐，-2为表情，-1为收藏，>=0为items中的分组，-4表示无效
public class TabManager {
  public final TabLoader<PreloadPackage> recommendTab;
  public final TabLoader<String> emojiTab;
  public final CollectTab collectTab;
  /**
   * Pixel size of 24dp for the current density; used as the emoji span size in pageItems.
   */
  private final int iconSize;

  public final LinkedList<PackageEntry> items = new LinkedList<>();
  /**
   * Indexed by recommend item index, not page index; reset fills it with -1 per item, and
   * setProgress maps a page to its item first.
   */
  public final ArrayList<Float> itemProgress = new ArrayList<>();
  /**
   * Set from outside; previousPosition only lets navigation reach the recommend tab once this is
   * true.
   */
  private boolean loaded = false;

  public boolean isLoaded() {
    return loaded;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  // 这个方法要求已经调过了loadData
  private void runWhenReady(Runnable runnable) {
    // Any of the three notifications can be the one that finds all tabs loaded. If every tab was
    // already loaded at construction, each of the three posted notifications runs the runnable, so
    // it can run more than once. Recommend pages are not rebuilt here; reset does that.
    if (recommendTab.isLoaded() && emojiTab.isLoaded() && collectTab.isLoaded()) {
      emojiTab.rebuildPages();
      collectTab.rebuildPages();

      runnable.run();
    }
  }

  public void loadTabs(Runnable listener) {
    // The same listener is shared by all three loaders, so each completion re-checks the readiness
    // of all three.
    TabLoader.DataListener dataListener = () -> runWhenReady(listener);

    recommendTab.loadData(dataListener);

    emojiTab.loadData(dataListener);

    collectTab.loadData(dataListener);
  }

  public void reset() {
    recommendTab.rebuildPages();

    itemProgress.clear();
    // Adds one -1 entry per recommend item so that itemProgress lines up with recommendTab.items.
    for (PreloadPackage container : recommendTab.items) {
      itemProgress.add(-1F);
    }
  }

  public void removeProgressAt(int indexOfContainer) {
    if (indexOfContainer >= 0 && indexOfContainer < itemProgress.size()) {
      itemProgress.remove(indexOfContainer);
    }
  }

  /**
   * Example: tab 0 with 17 entries has 3 pages. Page 1 gives {0, 2}. Page 2 gives {1, 0} when
   * items has a second group, otherwise {-4, 0}. From the special tabs, -3 moves to -2 and -2
   * moves to -1. The check tabIndex + 1 < items.size() is always true for those, while -1 moves to
   * 0 only when items is not empty.
   */
  public int[] nextPosition(int tabIndex, int page) {
    int pagesInTab;
    if (tabIndex == -3) {
      pagesInTab = recommendTab.pages.size();
    } else if (tabIndex == -2) {
      pagesInTab = emojiTab.pages.size();
    } else if (tabIndex == -1) {
      pagesInTab = collectTab.pages.size();
    } else if (tabIndex >= 0 && tabIndex < items.size()) {
      PackageEntry tab = items.get(tabIndex);
      pagesInTab = tab != null && tab.entries != null ? TabLoader.pageCount(tab.entries.length, 8) : 0;
    } else {
      pagesInTab = 0;
    }

    // A page at or beyond the last page also falls through to the next tab.
    if (page < pagesInTab - 1) {
      return new int[]{tabIndex, page + 1};
    }

    return new int[]{
        // tab+1有可能越界
        (tabIndex + 1) < items.size() ? (tabIndex + 1) : -4,
        0
    };
  }


  public int[] previousPosition(int tabIndex, int page) {
    if (page > 0) {
      return new int[]{tabIndex, page - 1};
    }

    // From page 0 this moves to the last page of the previous tab; for example, tab 0 page 0 gives
    // {-1, last collection page}. The first reachable tab is -2 while loaded is false and -3 once
    // it is true, and going back from it gives {-4, 0}.
    int formerIndex = tabIndex - 1;

    // 推荐tab(-3)只有在loaded之后才能到达
    if (tabIndex > (loaded ? -3 : -2)) {
      // Stays 0 when the previous package group is null or has no entries.
      int lastPage = 0;
      if (formerIndex == -3) {
        lastPage = recommendTab.pages.size() - 1;
      } else if (formerIndex == -2) {
        lastPage = emojiTab.pages.size() - 1;
      } else if (formerIndex == -1) {
        lastPage = collectTab.pages.size() - 1;
      } else {
        PackageEntry former = items.get(formerIndex);
        if (former != null && former.entries != null) {
          lastPage = TabLoader.pageCount(former.entries.length, 8) - 1;
        }
      }

      return new int[]{formerIndex, lastPage};
    }

    return new int[]{-4, 0};
  }

  public int pageCount(int tabIndex) {
    if (tabIndex == -3) {
      return recommendTab.pages.size();
    }

    if (tabIndex == -2) {
      return emojiTab.pages.size();
    }

    if (tabIndex == -1) {
      return collectTab.pages.size();
    }

    if (tabIndex >= 0 && tabIndex < items.size()) {
      PackageEntry tab = items.get(tabIndex);
      if (tab != null && tab.entries != null) {
        return TabLoader.pageCount(tab.entries.length, 8);
      }
    }

    return 0;
  }

  public void setProgress(int localGroupIndex, float progress) {
    // localGroupIndex is a page position in the recommend tab. Source pages have no item index and
    // are ignored.
    TabLoader.Page page = recommendTab.pageAt(localGroupIndex);
    if (page != null && page.index != null) {
      itemProgress.set(page.index, progress);
    }
  }

  /**
   * Returns the position of the first recommend page whose package name matches, not the item
   * index, skipping source pages; -1 when none matches.
   */
  public int indexOfTab(String productName) {
    for (int i = 0; i < recommendTab.pages.size(); i++) {
      TabLoader.Page current = recommendTab.pages.get(i);
      if (current == null || current.index == null) {
        continue;
      }

      if (TextUtils.equals(recommendTab.items.get(current.index).name, productName)) {
        return i;
      }
    }

    return -1;
  }

  public TabManager(Context context) {
    // Page size 1 gives every recommend package a page of its own.
    recommendTab = new TabLoader<>(context, "innerRecommendTab", AdSpaceConfig.AdSpace.KEYBOARD_TAB_RECOMMEND, 1);
    emojiTab = new TabLoader<>(context, "innerEmojiTab", AdSpaceConfig.AdSpace.KEYBOARD_TAB_EMOJI, 20);
    emojiTab.items.addAll(UnicodeEmojis.getAll());
    collectTab = new CollectTab(context, "innerCollectTab", AdSpaceConfig.AdSpace.KEYBOARD_TAB_COLLECTION, 8);
    // Seeds the collection with one flagged wrapper holding a null item, so its item list starts
    // non-empty.
    collectTab.items.add(new ItemWrapper(true, null));

    iconSize = DensityUtil.dpToPx(context, 24.0F);
  }

  /**
   * A preferred page out of range falls back to the last page. Example: with 3 pages, 5 gives 2
   * and -1 gives 2. When the tab has no pages the result is -1.
   */
  public int clampPage(int tab, int preferredPage) {
    int count;
    if (tab == -3) {
      count = recommendTab.pages.size();
    } else if (tab == -2) {
      count = emojiTab.pages.size();
    } else if (tab == -1) {
      count = collectTab.pages.size();
    } else if (tab >= 0 && tab < items.size()) {
      PackageEntry preloadTab = items.get(tab);
      count = preloadTab == null || preloadTab.entries == null ? 0
              : TabLoader.pageCount(preloadTab.entries.length, 8);
    } else {
      count = 0;
    }

    return preferredPage < 0 || preferredPage >= count
           ? (count - 1)
           : preferredPage;
  }

  /**
   * Returns -2 for every tab other than recommend, and for recommend pages that are sources or out
   * of range.
   */
  public float progressOf(int tabIndex, int page) {
    if (tabIndex == -3) {
      TabLoader.Page spec = recommendTab.pageAt(page);
      if (spec != null && spec.index != null) {
        return itemProgress.get(spec.index);
      }
    }

    return -2F;
  }

  public TabContent pageItems(int tabIndex, int page) {
    if (tabIndex == -3) {
      TabLoader.Page spec = recommendTab.pageAt(page);

      if (spec != null) {
        if (spec.index != null) {
          return new TabContent(recommendTab.items.get(spec.index), spec.index);
        }

        if (spec.source != null) {
          return new TabContent(spec.source, TabItem.TabType.RECOMMEND, spec.sourceIndex, recommendTab.type);
        }
      }
    } else if (tabIndex == -2) {
      TabLoader.Page spec = emojiTab.pageAt(page);

      if (spec != null) {
        if (spec.index != null) {
          int offset = spec.index;
          // The last emoji page can be short: with 45 emojis, the page starting at 40 holds 5.
          int emojiPageSize = 20;
          if (emojiTab.items.size() < offset + 20) {
            emojiPageSize = emojiTab.items.size() - spec.index;
          }

          SpannableString[] emojis = new SpannableString[emojiPageSize];

          for (int i = 0; i < emojis.length; i++) {
            SpannableString text = new SpannableString(emojiTab.items.get(spec.index + i));
            EmojiSpanHelper.applyEmojiSpans(text, iconSize);
            emojis[i] = text;
          }

          return new TabContent(emojis);
        }

        if (spec.source != null) {
          return new TabContent(spec.source, TabItem.TabType.UNICODE_EMOJI, spec.sourceIndex, emojiTab.type);
        }
      }
    } else if (tabIndex == -1) {
      TabLoader.Page spec = collectTab.pageAt(page);

      if (spec != null) {
        if (spec.index != null) {
          if (spec.index >= 0) {
            // The target array has length 8, so a short last page is padded with nulls. Negative
            // indexes are the placeholder pages set by CollectTab.
            return new TabContent(
                collectTab.items.subList(spec.index, Math.min(collectTab.items.size(), spec.index + 8))
                    .toArray(new ItemWrapper[8])
            );
          }

          if (spec.index == -1) {
            return new TabContent(Placeholder.Status.INITIALIZING);
          }

          if (spec.index == -2) {
            return new TabContent(Placeholder.Status.FAILED);
          }
        } else if (spec.source != null) {
          return new TabContent(spec.source, TabItem.TabType.COLLECTION, spec.sourceIndex, collectTab.type);
        }
      }
    } else if (tabIndex >= 0 && tabIndex < items.size()) {
      PackageEntry tab = items.get(tabIndex);
      if (tab != null && tab.entries != null && (page * 8) < tab.entries.length) {
        // copyOfRange pads past the end with nulls, so the array always has length 8. Example: 17
        // entries on page 2 copy range 16 to 24, which is one entry followed by seven nulls.
        return new TabContent(
            Arrays.copyOfRange(tab.entries, page * 8, (page + 1) * 8)
        );
      }
    }

    // Reached for an unknown tab, a page out of range, or a page with no item and no source.
    return null;
  }
}
