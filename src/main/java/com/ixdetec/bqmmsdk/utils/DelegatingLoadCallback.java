/*
 * Connects the file fetcher to ImageLoader. When a file path is ready, the caller's callback
 * either joins an in-progress decode of that path or starts a new DecodeTask. When the fetch
 * fails, a 202 message is posted so the caller's onFailed runs on the main thread. Grouping
 * callbacks by path in ImageLoader.pending means each file is decoded once, however many requests
 * wait on it.
 */
package com.ixdetec.bqmmsdk.utils;

import android.os.Message;

import com.ixdetec.bqmmsdk.download.EmojiFileFetcher;

import java.util.ArrayList;
import java.util.List;

final class DelegatingLoadCallback implements EmojiFileFetcher.FileCallback {

	/**
	 * callback
	 */
	final ImageLoader.LoadCallback callback;
	final String key;

	@Override
	public void onPathReady(String path) {
        // Locks the same map that handleMessage drains and clears, so checking for a list and then
        // adding or creating one cannot interleave with that removal.
        synchronized (ImageLoader.pending) {
        	if (ImageLoader.pending.containsKey(path)) {
        		ImageLoader.pending.get(path).add(callback);
        	} else {
        		List<ImageLoader.LoadCallback> list = new ArrayList<ImageLoader.LoadCallback>();
        		list.add(callback);
        		ImageLoader.pending.put(path, list);
        		// Only the first waiter for a path starts a task; key is also passed on so
        		// DecodeTask caches the drawable under it as well as under the path.
        		ImageLoader.executor.execute(new ImageLoader.DecodeTask(path, key));
        	}
		}
	}

	@Override
	public void onFailed() {
		//按加载不成功处理
		Message msg = new Message();
		// handleMessage treats 202 as a file-fetch failure and calls only this callback's
		// onFailed; nothing was added to pending for this request.
		msg.what = 202;
		msg.obj = callback;
		ImageLoader.instance.sendMessage(msg);
	}
	
	DelegatingLoadCallback(ImageLoader.LoadCallback callback, String key) {
		this.callback = callback;
		this.key = key;
	}
}
