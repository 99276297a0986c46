package com.valnezo.core.util;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** A list of strings written as a JSON array. */
public class JsonArrayBuilder {
    private final ArrayList<String> items = new ArrayList<>();

    public void setItems(List<String> values) {
        items.clear();
        if (values != null) {
            items.addAll(values);
        }
    }

    public JSONArray build() {
        return new JSONArray(items);
    }
}
