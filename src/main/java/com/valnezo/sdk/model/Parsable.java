package com.valnezo.sdk.model;

/** A parsed element that knows the key it is filed under in a map. */
public interface Parsable<K> {
    K getValue();
}
