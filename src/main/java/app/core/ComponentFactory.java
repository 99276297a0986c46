/*
 * Static factory for the app's services. Every create method builds a new default implementation
 * on each call, except createEventBus, which returns EventBus's process-wide default instance.
 * getSerializers hands out one read-only map, built once when the class loads, that maps the
 * Bundle and Intent classes to their serializers.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;

import cache.MemoryCache;
import cache.SizeLimitedMemoryCache;
import crypto.Crypto;
import crypto.DefaultCrypto;
import http.DefaultHttpClient;
import http.HttpClient;
import logger.LogPrinter;
import logger.NamedLogPrinter;
import network.DefaultNetworkMonitor;
import network.NetworkMonitor;
import scheduler.DefaultScheduler;
import scheduler.Scheduler;
import serializer.BundleSerializer;
import serializer.IntentSerializer;
import storage.DefaultStorage;
import storage.Storage;
import task.DefaultTaskRunner;
import task.TaskRunner;
import transform.DefaultTransformer;
import transform.Transformer;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ComponentFactory {
    /**
     * Wrapped as unmodifiable, so callers of getSerializers get an UnsupportedOperationException
     * if they try to add or remove entries.
     */
    private static final Map serializers = Collections.unmodifiableMap(createSerializers());

    public static Map getSerializers() {
        return serializers;
    }

    public static MemoryCache createMemoryCache() {
        return new SizeLimitedMemoryCache(1048576L);
    }

    public static HttpClient createHttpClient() {
        return new DefaultHttpClient();
    }

    /**
     * Keys are Class objects matched exactly, so a lookup with a subclass of Bundle or Intent
     * finds nothing.
     */
    private static Map createSerializers() {
        HashMap hashMap = new HashMap();
        hashMap.put(Bundle.class, new BundleSerializer());
        hashMap.put(Intent.class, new IntentSerializer());
        return hashMap;
    }

    public static Transformer createTransformer() {
        return new DefaultTransformer();
    }

    public static LogPrinter createLogger() {
        return new NamedLogPrinter("log");
    }

    public static EventBus createEventBus() {
        return EventBus.getDefault();
    }

    public static Crypto createCrypto() {
        return new DefaultCrypto();
    }

    public static NetworkMonitor createNetworkMonitor() {
        return new DefaultNetworkMonitor();
    }

    public static Storage createStorage() {
        return new DefaultStorage();
    }

    public static Scheduler createScheduler() {
        return new DefaultScheduler();
    }

    public static TaskRunner createTaskRunner() {
        return new DefaultTaskRunner();
    }
}
