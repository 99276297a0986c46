package com.valnezo.store.model.data.emoji;

import com.ixdetec.bqmmsdk.bean.Emoji;

/** A downloaded package as a keyboard tab: its stickers are the tab's entries. */
public class PackageEntry {
    public final String guid;
    public final String name;
    public final String cover;
    public final Emoji[] entries;

    public PackageEntry(String guid, String name, String cover, Emoji[] entries) {
        this.guid = guid;
        this.name = name;
        this.cover = cover;
        this.entries = entries;
    }
}
