package cache;

/** An in-memory cache made by app.core.ComponentFactory. */
public interface MemoryCache {
}
