package com.lanlarex.qy.utils.gift.widget.giftwin;

import android.content.Context;

import giftwin.GiftWinMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Shows win messages one per free banner, the rest in order as banners free up. */
public class GiftWinLayoutManager {
    private final Context context;
    private final List<GiftWinFrameLayout> layouts = new ArrayList<>();
    private final LinkedList<GiftWinMessage> queue = new LinkedList<>();

    public GiftWinLayoutManager(Context context) {
        this.context = context;
    }

    public void setGiftWinLayouts(GiftWinFrameLayout... winLayouts) {
        layouts.clear();
        for (GiftWinFrameLayout layout : winLayouts) {
            if (layout == null || layouts.contains(layout)) continue;
            layout.setOnFinishedListener(this::showNext);
            layouts.add(layout);
        }
    }

    public void addGiftWin(GiftWinMessage message) {
        for (GiftWinFrameLayout layout : layouts) {
            if (layout.isIdle()) {
                layout.show(message);
                return;
            }
        }
        queue.add(message);
    }

    private void showNext(GiftWinFrameLayout layout) {
        GiftWinMessage next = queue.poll();
        if (next != null) layout.show(next);
    }

    public void release() {
        queue.clear();
        for (GiftWinFrameLayout layout : layouts) layout.clear();
        layouts.clear();
    }
}
