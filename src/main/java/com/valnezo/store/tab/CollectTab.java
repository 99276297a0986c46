/*
 * Collection tab whose page list is replaced by a single placeholder page while the collection is
 * empty or still loading. The placeholder index is -1 when empty, and -2 when not empty but
 * loading. Otherwise the normal item and source pages are built.
 */
package com.valnezo.store.tab;

import android.content.Context;

import com.valnezo.a.c.ads.AdSpaceConfig;

public class CollectTab extends TabLoader<ItemWrapper>{
  public boolean empty = true;
  public boolean loading = false;

  CollectTab(Context context, String entranceName, AdSpaceConfig.AdSpace type, int pageSize) {
    super(context, entranceName, type, pageSize);
  }

  @Override
  public void rebuildPages() {
    if (!empty && !loading) {
      super.rebuildPages();
    } else {
      pages.clear();

      // -1表示初始化中，-2表示失败
      if (empty) {
        pages.add(new Page(-1));
      } else {
        pages.add(new Page(-2));
      }
    }
  }
}
