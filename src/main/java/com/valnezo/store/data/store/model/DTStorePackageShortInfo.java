/*
 * An immutable record of guid, name and cover that of copies from an EmojiPackage. The setting and
 * sorting lists hold these instead of whole packages and use guid to open a package, remove it or
 * save the new order.
 */
package com.valnezo.store.data.store.model;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

/** A downloaded package as the setting and sorting lists show it. */
public class DTStorePackageShortInfo {
    public final String guid;
    public final String name;
    public final String cover;

    public DTStorePackageShortInfo(String guid, String name, String cover) {
        this.guid = guid;
        this.name = name;
        this.cover = cover;
    }

    public static DTStorePackageShortInfo of(EmojiPackage p) {
        return new DTStorePackageShortInfo(p.getGuid(), p.getName(), p.getCover());
    }
}
