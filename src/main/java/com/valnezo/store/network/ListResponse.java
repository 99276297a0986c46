/*
 * Builds a list payload from the "data_list" JSON array, converting each element with the given
 * JsonConstructor.
 */
package com.valnezo.store.network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valnezo.sdk.config.json.JsonConstructor;

/**
 * Parse a response to <tt>Array</tt>
 */
public class ListResponse<T> extends BaseResponse<List<T>> {

	public ListResponse(String data, JsonConstructor<T> constructor) {
		super(data);
		JSONObject json = getJson();
		if (null != json && json.has("data_list") && ! json.isNull("data_list")) {
            try {
                JSONArray jsonArray = json.getJSONArray("data_list");
                if (jsonArray.length() > 0) {
                    List<T> list = new ArrayList<>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Elements the constructor turns into null are skipped. An input of five
                        // entries with two nulls yields a list of three.
                        T object = constructor.constructFromArray(jsonArray, i);
                        if (null != object) {
                            list.add(object);
                        }
                    }
                    // An empty array, or one whose elements are all null, leaves data unchanged
                    // instead of setting an empty list.
                    if (list.size() > 0) {
                        this.data = list;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}
}
