/*
 * Handles the server's emoji-detail response. Each EmojiData is converted to an Emoji, and the
 * whole list goes to EmojiDownloader, which reports completion to the stored callback. A failure
 * status becomes an Exception passed to the callback's onError.
 */
package com.ixdetec.bqmmsdk.utils;

import com.valnezo.store.network.StatusCallback;
import com.valnezo.store.network.model.EmojiData;
import com.ixdetec.bqmmsdk.util.EmojiConverter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.core.EmojiLoadCallback;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;

import java.util.ArrayList;
import java.util.List;

final class EmojiFetchHandler extends
		StatusCallback<List<EmojiData>> {

	final EmojiLoadCallback callback;

	@Override
	public void onData(List<EmojiData> obj, long flag) {
		List<Emoji> emojis = new ArrayList<Emoji>();
		// When obj is null, neither the download nor the callback is invoked.
		if (obj != null) {
			for (EmojiData point : obj) {
				com.ixdetec.bqmmsdk.bean.Emoji emoji = EmojiConverter.convert(point);
				emojis.add(emoji);
			}
			EmojiDownloader.getInstance().download(emojis, callback);

		}
	}

	EmojiFetchHandler(EmojiLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onFailure(int statusCode, String message) {
		// The message joins the status and text with a space; status 404 with "Not Found" gives
		// "404 Not Found".
		callback.onError(new Exception(String.valueOf(statusCode) + " " + message));
	}

}
