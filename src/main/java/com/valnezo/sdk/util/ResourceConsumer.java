/*
 * A callback that receives one resource of type T to use.
 */
package com.valnezo.sdk.util;

public interface ResourceConsumer<T> {
    void useResource(T resource);
}
