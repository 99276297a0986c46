// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served): the file cache of downloaded
// SVGA data, keyed by the MD5 of the URL, under <cacheDir>/svga once SVGAParser.init has run.
package com.opensource.svgaplayer;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class SVGACache {
    public static final SVGACache INSTANCE = new SVGACache();
    private File dir;

    private SVGACache() {
    }

    void setDir(File dir) {
        if (dir != null && (dir.isDirectory() || dir.mkdirs())) this.dir = dir;
    }

    public String buildCacheKey(String url) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }

    public boolean isCached(String key) {
        File f = file(key);
        return f != null && f.isFile();
    }

    File file(String key) {
        return dir == null ? null : new File(dir, key + ".svga");
    }
}
