/*
 * Holds one tab's items together with the promotion and ad sources that are mixed in with them,
 * and turns both into a flat list of pages. Sources come either from the entrance's available
 * promotions at construction, which also marks the tab loaded, or from one ad requested through
 * loadData. rebuildPages first makes one page per pageSize items and then inserts each source page
 * at its 1-based position. Each Page points either at the first item index of its page or at a
 * source and that source's index in sources.
 */
package com.valnezo.store.tab;

import android.content.Context;

import com.valnezo.a.c.ads.AdSpaceConfig;
import com.valnezo.promotion.AppConfig2;
import com.valnezo.promotion.EntrancePromotion;
import com.valnezo.sdk.core.entity.PromotionItem;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.PromotionManager;
import com.valnezo.sdk.SdkCore;

import java.util.ArrayList;

public class TabLoader<I> {
  public final ArrayList<I> items = new ArrayList<>();
  // 加载的广告和展示的翻页{tab, page}数量是不一致的，所以增加pages作为中转
  public final ArrayList<Page> pages = new ArrayList<>();
  // 如果要移除某条广告，元素可以在sources中对应
  public final ArrayList<PathConfig> sources = new ArrayList<>();
  private final int pageSize;
  public final AdSpaceConfig.AdSpace type;
  boolean loaded = false;

  boolean isLoaded() {
    return loaded;
  }

  /**
   * Ceiling division that rounds items up to a multiple of pageSize. Example with pageSize 8: 17
   * items gives (17 + 7) / 8 = 3, 16 items gives (16 + 0) / 8 = 2, and 0 items gives 0. pageSize
   * must not be zero.
   */
  static int pageCount(int items, int pageSize) {
    return (items + (pageSize - items % pageSize) % pageSize) / pageSize;
  }


  public static class Page {
    public final Integer index;
    public final PathConfig source;
    /**
     * Position of the source in sources when pages were last rebuilt, or -1 for item pages;
     * removeSource rebuilds pages so this stays aligned.
     */
    final int sourceIndex;

    // {index}与{source, sourceIndex}是互斥的
    Page(Integer index) {
      this.index = index;
      source = null;
      sourceIndex = -1;
    }

    private Page(PathConfig source, int sourceIndex) {
      index = null;
      this.source = source;
      this.sourceIndex = sourceIndex;
    }
  }

  /**
   * Returns null for any location outside the current page list instead of throwing.
   */
  public Page pageAt(int location) {
    return (location >= 0 && location < pages.size())
        ? pages.get(location)
        : null;
  }

  public interface DataListener {
    void dataGot();
  }

  /**
   * When the loader is already loaded, no ad is requested and the listener is still posted to the
   * background handler. The listener therefore runs on that handler in both branches.
   */
  void loadData(DataListener listener) {
    if (!loaded) {
      SdkCore.loadAd(type, new TabLoadCallback(this, listener));
    } else {
      BackgroundThread.handler.post(listener::dataGot);
    }
  }

  public void rebuildPages() {
    pages.clear();
    int index;
    // Example: 45 items with pageSize 20 give item pages starting at 0, 20 and 40.
    for (index = 0; index < items.size(); index+= pageSize) {
      pages.add(new Page(index));
    }

    for (index = 0; index < sources.size(); index++) {
      PathConfig source = sources.get(index);
      // A promotion's position takes precedence over the ad's. The ad position is used only when
      // both adConfig and request are set. Positions are 1-based, so a source without a usable one
      // becomes -1 and is skipped.
      int position = source.promotion != null
                     ? source.promotion.position - 1
                     : source.adConfig != null && source.request != null
                       ? source.adConfig.position - 1
                       : -1;
      // 跳过没有有效位置的来源
      if (position >= 0) {
        // Sources are inserted in list order, so an earlier insertion shifts the pages after it.
        // With three item pages, a source at position 2 gives item 0, source, item 20, item 40. A
        // position past the end appends the page instead.
        if (position < pages.size()) {
          pages.add(position, new Page(source, index));
        } else {
          pages.add(new Page(source, index));
        }
      }
    }
  }

  public void removeSource(int promotionIndex) {
    // An index outside sources is ignored, and pages are left unchanged in that case.
    if (promotionIndex >= 0 && promotionIndex < sources.size()) {
      sources.remove(promotionIndex);
      rebuildPages();
    }
  }

  TabLoader(Context context, String entranceName, final AdSpaceConfig.AdSpace type, int pageSize) {
    this.type = type;
    this.pageSize = pageSize;

    // When the config or the entrance is missing, loaded stays false and loadData will request an
    // ad instead.
    AppConfig2 appConfig = PromotionManager.getConfig();
    if (appConfig != null) {
      EntrancePromotion entrance = appConfig.findEntrance(entranceName);
      if (entrance != null) {
        for (PromotionItem source : entrance.getAvailablePromotions(context)) {
          sources.add(new PathConfig(source));
        }

        loaded = true;
      }
    }
  }
}
