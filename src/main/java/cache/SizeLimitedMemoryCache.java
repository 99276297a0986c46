package cache;

/** A memory cache with a size limit in bytes. */
public class SizeLimitedMemoryCache implements MemoryCache {
    private final long maxBytes;

    public SizeLimitedMemoryCache(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public long getMaxBytes() {
        return maxBytes;
    }
}
