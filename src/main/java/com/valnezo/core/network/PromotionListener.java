/*
 * Receives the outcome of one promotion lookup: the promotion on success, or a code and message on
 * failure.
 */
package com.valnezo.core.network;

import com.valnezo.core.model.promotion.CachedPromotion;

public interface PromotionListener {
    void success(CachedPromotion promotion);

    void failure(int code, String message);
}
