package com.valnezo.store.tab;

/** What the collection tab shows while it has no items to show. */
public final class Placeholder {
    public enum Status {
        INITIALIZING, FAILED
    }

    private Placeholder() {
    }
}
