/*
 * Turns a list of encoded emoji codes into Emoji objects in request order. fetchEmojis decodes
 * each code to its payload id and checks EmojiCache once for each distinct id, requiring the first
 * cached emoji's image file to exist on disk. If every id is satisfied it answers at once;
 * otherwise only the missing ids are requested from the server, and EmojiFetchCallback merges the
 * two sets. mergeEmojis rebuilds the final list so that repeated and unmatched codes keep their
 * place.
 */
package com.ixdetec.bqmmsdk.utils;

import android.text.TextUtils;

import com.valnezo.store.api.request.EmojiDetailRequest;
import com.valnezo.store.session.SessionCodec;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.core.EmojiCache;
import com.ixdetec.bqmmsdk.core.EmojiListListener;
import com.ixdetec.bqmmsdk.core.EmojiLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EmojiFetcher {

	public static void fetchEmojis(final List<String> codes,
			final EmojiListListener callback) {
		// An empty list returns without calling the listener.
		if (codes.size() == 0) {
			return;
		}
		final ArrayList<String> packageids = new ArrayList<String>(
				codes.size());
		for (String code : codes) {
			// The payloads keep request order and duplicates, because mergeEmojis rebuilds the
			// answer from this list.
			packageids.add(SessionCodec.decode(code).payload);
		}
		EmojiCache pointsCache = EmojiCache.getInstance();
		// Passing through a HashSet removes duplicates so each id is looked up and fetched once;
		// the order of this list does not matter.
		List<String> packageids2 = new ArrayList<String>(new HashSet<String>(
				packageids));
		List<String> stillNeed = new ArrayList<String>();
		List<Emoji> loaded = new ArrayList<Emoji>();
		for (int i = 0; i < packageids2.size(); i++) {
			String packageid = packageids2.get(i);
			List<Emoji> cacheEmoji = pointsCache.getEmojis(packageid);
			if (cacheEmoji != null && cacheEmoji.size() > 0) {
				// 判断文件存在
				String path = cacheEmoji.get(0).getPathofImage();
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					loaded.add(cacheEmoji.get(0));
				} else {
					stillNeed.add(packageid);
				}
			} else {
				stillNeed.add(packageid);
			}
		}
		// Example: codes that decode to [a, b, a] give two distinct ids; if both are cached, 2 ==
		// 2 and onSuccess runs synchronously on the calling thread.
		if (loaded.size() == packageids2.size()) {
			callback.onSuccess(mergeEmojis(packageids, loaded));
		} else {
			fetchFromServer(stillNeed, new EmojiFetchCallback(loaded, callback,
					packageids));
		}
	}

	private static void fetchFromServer(final List<String> codes,
			final EmojiLoadCallback callback) {
		final EmojiDetailRequest request = new EmojiDetailRequest();
		request.send(codes, new EmojiFetchHandler(callback));
	}

	static List<Emoji> mergeEmojis(final List<String> codes,
			final List<Emoji> emojis) {
		List<Emoji> result = new ArrayList<Emoji>();
		// Each requested code takes the first emoji whose emoCode equals it, and a code with no
		// match gets a new Emoji carrying only that code. For example, codes [a, b, a] with emojis
		// [A] give [A, placeholder b, A].
		for (String code : codes) {
			boolean reserved = false;
			for (Emoji emoji : emojis) {
				String emoCode = emoji.getEmoCode();
				if (TextUtils.equals(emoCode, code)) {
					result.add(emoji);
					reserved = true;
					break;
				}
			}
			if (!reserved) {
				Emoji emoji = new Emoji();
				emoji.setEmoCode(code);
				result.add(emoji);
			}
		}
		return result;
	}

}
