package com.valnezo.core.util;

import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /** Inserts at the index, clamped to the list's bounds. */
    public static <T> void insert(int index, List<T> list, T item) {
        list.add(Math.max(0, Math.min(index, list.size())), item);
    }
}
