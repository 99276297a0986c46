package com.valnezo.sdk.core.parser;

import java.io.IOException;
import java.io.InputStream;

/** Reads back a value FileCache stored. */
public interface Serializer<V> {
    V deserialize(InputStream in, long size) throws IOException;
}
