package com.valnezo.store.view.tab;

/** One page of keyboard content, of a tab type. */
public class TabItem {
    public enum TabType {
        RECOMMEND, UNICODE_EMOJI, COLLECTION, PACKAGE, PLACEHOLDER
    }

    public final TabType type;

    protected TabItem(TabType type) {
        this.type = type;
    }
}
