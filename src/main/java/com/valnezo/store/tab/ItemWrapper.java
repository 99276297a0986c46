/*
 * Immutable pair of a collection item and a flag; TabManager seeds the collection tab with one
 * flagged wrapper holding a null item.
 */
package com.valnezo.store.tab;

import com.valnezo.store.entity.api.collection.CollectionItem;

public class ItemWrapper {
  // 收藏夹的标志位
  public final boolean flag;
  public final CollectionItem item;

  public ItemWrapper(boolean flag, CollectionItem item) {
    this.flag = flag;
    this.item = item;
  }
}
