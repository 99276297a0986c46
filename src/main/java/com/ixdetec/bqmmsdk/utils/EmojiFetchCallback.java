/*
 * Completes a fetch that was partly served from cache. Emojis that arrive from the download are
 * appended to the cached ones, and mergeEmojis reorders the combined list against the full
 * requested code list before it reaches the listener. Errors pass straight through to the
 * listener.
 */
package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.core.EmojiListListener;
import com.ixdetec.bqmmsdk.core.EmojiLoadCallback;

import java.util.ArrayList;
import java.util.List;

final class EmojiFetchCallback implements EmojiLoadCallback {

	final ArrayList codes;
	final List loaded;
	final EmojiListListener listener;

	@Override
	public void onEmojisLoaded(List<Emoji> emojis) {
		// loaded is the same list that EmojiFetcher filled from cache, so it is mutated here; the
		// result has one entry per requested code, with placeholders for any still missing.
		loaded.addAll(emojis);
		listener.onSuccess(EmojiFetcher.mergeEmojis(codes, loaded));
	}

	@Override
	public void onError(Throwable error) {
		listener.onError(error);
	}

	EmojiFetchCallback(List loaded, EmojiListListener listener, ArrayList codes) {
		this.loaded = loaded;
		this.listener = listener;
		this.codes = codes;
	}
}
