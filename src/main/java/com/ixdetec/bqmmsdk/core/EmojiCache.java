/*
 * Keeps a synchronized map from sticker code to sticker list. getEmojis looks in memory first and
 * falls back to the database. Only non-empty database results are kept, so a code with no stickers
 * is queried again on every call.
 */
package com.ixdetec.bqmmsdk.core;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.data.EmojiDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Stickers by code: in memory, else from the database. */
public final class EmojiCache {
    private static final EmojiCache INSTANCE = new EmojiCache();
    private final HashMap<String, List<Emoji>> byCode = new HashMap<>();

    private EmojiCache() {
    }

    public static EmojiCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(Emoji emoji) {
        // Stickers with a null code are skipped. Otherwise any list already under the code is
        // replaced by a one-item list.
        if (emoji.getEmoCode() != null) {
            List<Emoji> list = new ArrayList<>();
            list.add(emoji);
            byCode.put(emoji.getEmoCode(), list);
        }
    }

    public synchronized List<Emoji> getEmojis(String code) {
        List<Emoji> list = byCode.get(code);
        if (list == null) {
            // The database query runs while the cache's lock is held.
            list = EmojiDatabase.getInstance().queryEmojisByCode(code);
            if (!list.isEmpty()) {
                byCode.put(code, list);
            }
        }
        return list;
    }
}
