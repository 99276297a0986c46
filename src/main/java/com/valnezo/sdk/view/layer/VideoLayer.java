/*
 * Registers each new layer in a static map under a fresh increasing key so other code can find it.
 * close removes the layer from the map and detaches its view from the parent. Both the layer and
 * its view are held weakly.
 */
package com.valnezo.sdk.view.layer;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/** A video shown over a screen; open layers are found by their key (the video_layer_key extra). */
public class VideoLayer {
    public static final HashMap<Long, WeakReference<VideoLayer>> layers = new HashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    public final long key;
    private final WeakReference<View> view;
    private boolean closed;

    public VideoLayer(View view) {
        this.key = NEXT.getAndIncrement();
        this.view = new WeakReference<>(view);
        synchronized (layers) {
            // Map access is synchronized on layers itself, so code that reads the public map
            // elsewhere must lock it too.
            layers.put(key, new WeakReference<>(this));
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        synchronized (layers) {
            layers.remove(key);
        }
        View v = view.get();
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
