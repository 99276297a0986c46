package com.ixdetec.bqmmsdk.core;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Two outcomes: onSuccess with the stickers, or onError with the failure.
 */
public interface EmojiListListener {
    void onSuccess(List<Emoji> emojis);

    void onError(Throwable error);
}
