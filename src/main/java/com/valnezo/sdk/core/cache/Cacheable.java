package com.valnezo.sdk.core.cache;

import java.io.IOException;
import java.io.OutputStream;

/** A value FileCache can store: it writes itself; a Serializer reads it back. */
public abstract class Cacheable {
    public abstract void writeTo(OutputStream out) throws IOException;
}
