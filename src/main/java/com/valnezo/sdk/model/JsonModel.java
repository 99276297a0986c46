package com.valnezo.sdk.model;

import org.json.JSONObject;

/** A model that writes itself back to JSON. */
public interface JsonModel {
    JSONObject toJson();
}
