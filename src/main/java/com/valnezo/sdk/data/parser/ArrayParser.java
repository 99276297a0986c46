package com.valnezo.sdk.data.parser;

import org.json.JSONArray;

/** Builds the elements of a JSON array. */
public interface ArrayParser<T> {
    T[] parse(JSONArray array);
}
