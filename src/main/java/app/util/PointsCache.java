package app.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Parsed point lists (gift animation paths) by asset path, kept for the app's lifetime. */
public final class PointsCache {
    private static final Map<String, List> CACHE = new ConcurrentHashMap<>();

    private PointsCache() {
    }

    /** The cached list of path, or null. */
    public static List get(String path) {
        return path == null ? null : CACHE.get(path);
    }

    /** Caches points under path; a null list removes the entry. */
    public static void put(List points, String path) {
        if (path == null) {
            return;
        }
        if (points == null) {
            CACHE.remove(path);
        } else {
            CACHE.put(path, points);
        }
    }
}
