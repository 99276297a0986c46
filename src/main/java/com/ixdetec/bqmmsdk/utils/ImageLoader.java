/*
 * A Handler on the main looper that coordinates asynchronous emoji image loading. load serves from
 * BitmapCache when possible; otherwise EmojiFileFetcher obtains the file, and
 * DelegatingLoadCallback queues the caller in pending under the path and starts a DecodeTask on an
 * 8-thread pool. The task decodes the file, stores the drawable in BitmapCache and posts 200 to
 * the shared instance, or 201 to retry. handleMessage then calls every callback waiting on that
 * path on the main thread and removes the path's entry. 202 carries a single callback whose file
 * fetch failed.
 */
package com.ixdetec.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.core.SdkManager;
import com.ixdetec.bqmmsdk.download.EmojiFileFetcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader extends Handler {
    /**
     * default handler instance
     */
    static final ImageLoader instance = new ImageLoader();
    /**
     * image decode executor (thread-pool)
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(8);
    /**
     * pending callbacks by image path
     */
    static final Map<String, List<LoadCallback>> pending =
            new HashMap<String, List<LoadCallback>>();

    public static class DecodeTask implements Runnable {
        /**
         * Starts at -1 so the first run makes it 0; handleMessage retries while attempts < 3, so a
         * failing file is decoded four times (attempts 0 to 3) before the callbacks fail.
         */
        private int attempts = -1;
        private String path;
        private String key;
        /**
         * Written by run on a worker thread and read in handleMessage after the Message hands the
         * task over.
         */
        private BitmapDrawable drawable;
        public DecodeTask(String path, String key) {
            this.path = path;
            this.key = key;
        }
        @Override
        public void run() {
            attempts += 1;
            Message message = new Message();
            message.obj = this;
            // Decodes at full size, without the sampling that decodeSampledBitmap applies.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                drawable = new BitmapDrawable(SdkManager.getInstance().getContext().getResources(), bitmap);
                // replaceDrawable overwrites, so a new decode replaces any cached drawable under
                // both the path and the key; load passes its own path as the key.
                BitmapCache.getInstance().replaceDrawable(path, drawable);
                if (key != null) {
                    BitmapCache.getInstance().replaceDrawable(key, drawable);
                }
                message.what = 200;
                instance.sendMessage(message);
            } else {
                message.what = 201;
                // nextInt(100) gives 0 to 99, so the retry is posted after a delay of 50 to 149 ms
                // and then re-submitted from the main thread.
                instance.sendMessageDelayed(message, (new Random().nextInt(100) + 50));
            }
        }
    }

    /**
     * creates a load request for the image view
     * @param ref the target image view
     * @return the load request
     */
    public static ImageRequest with(ImageView ref) {
        return new ImageRequest(ref);
    }

    /**
     * load emoticon image, from the cache if present
     * @param path emoticon path
     * @param url emoticon url
     * @param size image size
     * @param callback load callback
     */
    public static void load(String path, String url, int size, LoadCallback callback) {
        // On a cache hit, onLoaded runs synchronously on the caller's thread rather than through
        // the handler.
        BitmapDrawable drawable = BitmapCache.getInstance().getDrawable(path);
        if (drawable != null) {
            callback.onLoaded(drawable);
            return;
        }
        EmojiFileFetcher.fetch(path, url, size, new DelegatingLoadCallback(callback, path));
    }

    /**
     * the callback listener interface
     */
    public interface LoadCallback {
        void onLoaded(Drawable drawable);
        void onFailed();
    }

    public ImageLoader() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 200 : {//正常加载
                DecodeTask task = (DecodeTask) message.obj;
                synchronized (pending) {
                    List<LoadCallback> callbacks = pending.get(task.path);
                    // Every waiter gets the same drawable instance; removing the list afterwards
                    // means a later request for this path starts a fresh list.
                    for (LoadCallback callback : callbacks) {
                        callback.onLoaded(task.drawable);
                    }
                    pending.remove(task.path);
                }
                break;
            }
            case 201 : {//加载失败
                DecodeTask task = (DecodeTask) message.obj;
                if (task.attempts < 3) {
                    // The same task object is resubmitted so its attempts count carries over.
                    executor.execute(task);
                } else {
                    synchronized (pending) {
                        List<LoadCallback> undones = pending.get(task.path);
                        for (LoadCallback callback : undones) {
                            callback.onFailed();
                        }
                        pending.remove(task.path);
                    }
                }
                break;
            }
            case 202: { //文件获取失败
                LoadCallback callback = (LoadCallback) message.obj;
                callback.onFailed();
                break;
            }
        }
    }
}
