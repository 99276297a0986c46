package com.valnezo.core.network;

import java.util.HashMap;

/** Promotions found for sticker codes: code -> EmojiPackage2. */
public interface EmojiPromotionListener {
    void success(HashMap packages);

    void failure(int code, String message);
}
