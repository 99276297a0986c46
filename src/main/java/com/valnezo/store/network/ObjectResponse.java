/*
 * Builds an object payload from the "data" JSON field using the given JsonConstructor.
 */
package com.valnezo.store.network;

import org.json.JSONObject;

import com.valnezo.sdk.config.json.JsonConstructor;

/**
 * Parse a response's <tt>data</tt> to an object
 */
public class ObjectResponse<T> extends BaseResponse<T> {

	public ObjectResponse(String data, JsonConstructor<T> constructor) {
		super(data);
		JSONObject json = getJson();
		if (null != json && json.has("data") && ! json.isNull("data")) {
			try {
                this.data = constructor.constructFromObject(json, "data");
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}
}
