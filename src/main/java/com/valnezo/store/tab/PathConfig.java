package com.valnezo.store.tab;

import com.valnezo.a.c.ads.AdConfig;
import com.valnezo.ads.model.AdRequest;
import com.valnezo.sdk.core.entity.PromotionItem;

/** A page of a keyboard tab that is not content: a promotion, or an ad with its config. */
public class PathConfig {
    public final PromotionItem promotion;
    public final AdConfig adConfig;
    public final AdRequest request;

    public PathConfig(PromotionItem promotion) {
        this.promotion = promotion;
        this.adConfig = null;
        this.request = null;
    }

    public PathConfig(AdConfig adConfig, AdRequest request) {
        this.promotion = null;
        this.adConfig = adConfig;
        this.request = request;
    }
}
