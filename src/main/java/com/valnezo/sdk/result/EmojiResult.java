package com.valnezo.sdk.result;

import com.valnezo.sdk.core.entity.EmojiPackage2;

/** A promotion found for an emoji, with the kind of thing it was found for. */
public class EmojiResult {
    public final EmojiPackage2 emoji;
    public final String type;

    public EmojiResult(EmojiPackage2 emoji, String type) {
        this.emoji = emoji;
        this.type = type;
    }
}
