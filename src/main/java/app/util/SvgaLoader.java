/*
 * Plays SVGA animations from URLs in an SVGAImageView and keeps each parsed animation in a static
 * map, so a later load of the same URL skips parsing. Loading the class initializes the shared
 * parser with AppContext. Each loadSvga call installs an HTTP response cache and checks the map.
 * On a miss it decodes asynchronously and fills the map from the completion callback.
 */
package app.util;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;
import android.view.View;

import com.opensource.svgaplayer.SVGACache;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import dd.AppContext;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public abstract class SvgaLoader {

    /**
     * Hashtable synchronizes each call. Entries are never removed, so parsed animations stay in
     * memory for the life of the process.
     */
    private static Map cacheMap = new Hashtable();

    static {
        SVGAParser.Companion.shareParser().init(AppContext.getContext());
    }

    public static void loadSvga(Context context, String url, SVGAImageView view, boolean dynamicLoop, SvgaLoadCallback callback) {
        try {
            // Installs a 128 MiB response cache in the app's external files directory, under svga,
            // on every call.
            HttpResponseCache.install(new File(context.getExternalFilesDir(null), "svga"), 128 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (context == null || view == null) {
            return;
        }

        if (dynamicLoop) {
            // When dynamicLoop is false, the view keeps its current loop count.
            view.setLoops(1);
        }

        try {
            final SVGACache svgaCache = SVGACache.INSTANCE;
            final String cacheKey = svgaCache.buildCacheKey(url);
            if (cacheMap.containsKey(cacheKey)) {
                Log.d("SVGAParser", "cache found for key " + cacheKey);
                SVGAVideoEntity videoEntity = (SVGAVideoEntity) cacheMap.get(cacheKey);
                view.setVideoItem(videoEntity);
                // Moves to the first frame with playback turned on.
                view.stepToFrame(0, true);
                view.setVisibility(View.VISIBLE);

                if (callback != null) {
                    callback.onLoaded();
                }
            } else {
                Log.d("SVGAParser", "cache key is " + cacheKey + " cached " + svgaCache.isCached(cacheKey));
                SVGAParser parser = new SVGAParser(context);
                parser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {

                    @Override
                    public void onComplete(SVGAVideoEntity videoEntity) {
                        // Another call for the same key may have finished first. In that case the
                        // new entity is cleared and the stored one is reused, so the map keeps one
                        // entity per key.
                        if (cacheMap.containsKey(cacheKey)) {
                            videoEntity.clear();
                            videoEntity = (SVGAVideoEntity) cacheMap.get(cacheKey);
                        } else {
                            cacheMap.put(cacheKey, videoEntity);
                        }

                        view.setVideoItem(videoEntity);
                        view.stepToFrame(0, true);
                        view.setVisibility(View.VISIBLE);

                        if (callback != null) {
                            callback.onLoaded();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                }, new SVGAParser.PlayCallback() {

                    @Override
                    public void onPlay(List<? extends File> file) {
                    }
                });
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public static interface SvgaLoadCallback {
        public void onLoaded();
    }
}
