package storage;

/** The Storage app.core.ComponentFactory hands out. */
public class DefaultStorage implements Storage {
}
