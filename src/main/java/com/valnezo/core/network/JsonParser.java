package com.valnezo.core.network;

import org.json.JSONObject;

/** Parses a response body with a deserializer; null when the body is not JSON. */
public class JsonParser<T> {
    public interface Deserializer<T> {
        T deserialize(JSONObject root);
    }

    private final String text;
    private final Deserializer<T> deserializer;

    public JsonParser(String text, Deserializer<T> deserializer) {
        this.text = text;
        this.deserializer = deserializer;
    }

    public T parse() {
        try {
            return text != null ? deserializer.deserialize(new JSONObject(text)) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
