package storage;

/** A Storage made by app.core.ComponentFactory. */
public interface Storage {
}
