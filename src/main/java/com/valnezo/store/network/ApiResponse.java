/*
 * Parses a JSON response body into status, message, expiry and a typed data payload, using the
 * given JsonConstructor for the "data" object.
 */
package com.valnezo.store.network;

import com.valnezo.sdk.config.json.JsonConstructor;
import com.valnezo.sdk.util.JsonReader;

/**
 * A general response format
 */
public class ApiResponse<T> {
	public final int status;
	public final String message;
	public final long expiresIn;
	public final T data;
	
	public ApiResponse(String responseBody, JsonConstructor<T> dataParser) {
		JsonReader jsonReader = JsonReader.fromString(responseBody);
		// When the body cannot be read as JSON, every field gets its "nothing" value: status and
		// expiresIn are -1 and message and data are null. The same -1 defaults apply when a
		// numeric key is missing from readable JSON.
		if (null != jsonReader) {
			status = jsonReader.getInt("status", -1);
			message = jsonReader.getString("msg");
			expiresIn = jsonReader.getLong("expires_in", -1);
			data = jsonReader.getObject("data", dataParser);
		} else {
			status = -1;
			message = null;
			expiresIn = -1;
			data = null;
		}
	}
}
