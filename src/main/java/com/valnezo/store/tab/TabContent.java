/*
 * Holds what one keyboard page shows. Each public constructor sets one content field and a tab
 * type, leaving every other field null and sourceIndex at -1 unless the page is a promotion or ad.
 * KeyboardController.render tests the fields in a fixed order (emojis, entries, collection,
 * recommend, source, status), so the single-field rule decides how a page is drawn.
 */
package com.valnezo.store.tab;

import android.text.SpannableString;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.valnezo.a.c.ads.AdSpaceConfig;
import com.valnezo.store.model.data.emoji.PreloadPackage;
import com.valnezo.store.view.tab.TabItem;

/** What one keyboard page shows; exactly one of its content fields is set. */
public class TabContent extends TabItem {
    public final SpannableString[] emojis;
    public final ItemWrapper[] collection;
    public final Emoji[] entries;
    public final PreloadPackage recommend;
    /**
     * Boxed, so the recommend constructor can pass null.
     */
    public final Integer recommendIndex;
    public final PathConfig source;
    /**
     * Handed back to SourceCloseListener when a promotion or ad page is closed; -1 on every other
     * kind of page.
     */
    public final int sourceIndex;
    public final AdSpaceConfig.AdSpace adSpace;
    public final Placeholder.Status status;

    private TabContent(TabType type, SpannableString[] emojis, ItemWrapper[] collection, Emoji[] entries,
                       PreloadPackage recommend, Integer recommendIndex, PathConfig source, int sourceIndex,
                       AdSpaceConfig.AdSpace adSpace, Placeholder.Status status) {
        super(type);
        this.emojis = emojis;
        this.collection = collection;
        this.entries = entries;
        this.recommend = recommend;
        this.recommendIndex = recommendIndex;
        this.source = source;
        this.sourceIndex = sourceIndex;
        this.adSpace = adSpace;
        this.status = status;
    }

    public TabContent(SpannableString[] emojis) {
        this(TabType.UNICODE_EMOJI, emojis, null, null, null, null, null, -1, null, null);
    }

    public TabContent(ItemWrapper[] collection) {
        this(TabType.COLLECTION, null, collection, null, null, null, null, -1, null, null);
    }

    public TabContent(Emoji[] entries) {
        this(TabType.PACKAGE, null, null, entries, null, null, null, -1, null, null);
    }

    public TabContent(PreloadPackage recommend, Integer index) {
        this(TabType.RECOMMEND, null, null, null, recommend, index, null, -1, null, null);
    }

    /**
     * The caller supplies the type because TabType has no promotion or ad value; such a page
     * carries the type of the tab it sits in.
     */
    public TabContent(PathConfig source, TabType type, int sourceIndex, AdSpaceConfig.AdSpace adSpace) {
        this(type, null, null, null, null, null, source, sourceIndex, adSpace, null);
    }

    public TabContent(Placeholder.Status status) {
        this(TabType.PLACEHOLDER, null, null, null, null, null, null, -1, null, status);
    }
}
