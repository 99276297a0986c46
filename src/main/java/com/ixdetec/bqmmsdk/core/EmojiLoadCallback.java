package com.ixdetec.bqmmsdk.core;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/** Emojis whose images are on disk, or why they could not be had. */
public interface EmojiLoadCallback {
    void onEmojisLoaded(List<Emoji> emojis);

    void onError(Throwable error);
}
