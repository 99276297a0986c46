package com.lanlarex.qy.utils.gift.widget;

import android.content.Context;

import gift.GiftMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows gift messages in a few banners: a repeat of a gift already shown adds to its count, a new
 * one takes a free banner, and the rest wait in order until a banner frees up.
 */
public class GiftLayoutManager {
    private final Context context;
    private final List<GiftFrameLayout> layouts = new ArrayList<>();
    private final LinkedList<GiftMessage> queue = new LinkedList<>();

    public GiftLayoutManager(Context context) {
        this.context = context;
    }

    public void setGiftLayouts(GiftFrameLayout... giftLayouts) {
        layouts.clear();
        for (GiftFrameLayout layout : giftLayouts) {
            if (layout == null || layouts.contains(layout)) continue;
            layout.setOnFinishedListener(this::showNext);
            layouts.add(layout);
        }
    }

    public void addGift(GiftMessage message) {
        for (GiftFrameLayout layout : layouts) {
            if (message.sameAs(layout.getCurrent())) {
                layout.addCount(message.getGiftCount());
                return;
            }
        }
        for (GiftMessage waiting : queue) {
            if (message.sameAs(waiting)) {
                waiting.addGiftCount(message.getGiftCount());
                return;
            }
        }
        for (GiftFrameLayout layout : layouts) {
            if (layout.isIdle()) {
                layout.show(message);
                return;
            }
        }
        queue.add(message);
    }

    public int getWaitingCount() {
        return queue.size();
    }

    private void showNext(GiftFrameLayout layout) {
        GiftMessage next = queue.poll();
        if (next != null) layout.show(next);
    }

    public void release() {
        queue.clear();
        for (GiftFrameLayout layout : layouts) layout.clear();
        layouts.clear();
    }
}
