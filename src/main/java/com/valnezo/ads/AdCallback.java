package com.valnezo.ads;

import com.valnezo.a.c.ads.AdConfig;
import com.valnezo.ads.model.AdRequest;

/** The ad of an ad space, or why there is none. */
public interface AdCallback {
    void onLoaded(AdRequest ad, AdConfig config);

    void onFailure(int code, String message);
}
