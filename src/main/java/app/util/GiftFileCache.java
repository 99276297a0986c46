package app.util;

import java.util.List;

/**
 * The number-effect point files: the gift counts 66, 188, 520, 1314 and 9999 draw the gift image
 * along the points of assets/json/v<count>.json, loaded through PointsParser and kept in PointsCache.
 */
public class GiftFileCache {
    private static final int[] COUNTS = {66, 188, 520, 1314, 9999};

    /** The point file of a gift count, or null when the count has no number effect. */
    public static String getNumFileName(int count) {
        for (int c : COUNTS) {
            if (c == count) return "assets/json/v" + count + ".json";
        }
        return null;
    }

    /** The loaded points of a point file, or null when not loaded yet. */
    public static List getCachedFile(String fileName) {
        return PointsCache.get(fileName);
    }
}
