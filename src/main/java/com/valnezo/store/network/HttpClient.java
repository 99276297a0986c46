/*
 * Runs GET requests on a background executor. The caller's parameters are encoded into the URL
 * query, a connection is opened, and the result is routed to the request's callback as success,
 * HTTP failure or exception failure.
 */
package com.valnezo.store.network;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import com.valnezo.a.c.request.HttpExecutor;
import com.valnezo.sdk.util.QueryBuilder;

class HttpClient {

	static void get(String baseUrl, Map<String, String> params, ResultListener<String> callback) {
		// With null params the URL is used exactly as given, with no "?" appended.
		if (null != params) {
			QueryBuilder queryBuilder = new QueryBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				queryBuilder.add(entry.getKey(), entry.getValue());
			}
			baseUrl += "?" + queryBuilder.toString();
		}
		executeAsync(ApiRequest.create(baseUrl, callback));
	}

	static <T> void executeAsync(final ApiRequest<T> request) {
		HttpExecutor.runInBackground(() -> performRequest(request));
	}

	private static void performRequest(ApiRequest request) {
		try {
			// Open connection and configure
			HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
			request.configurer.configure(conn, request);
			int code = conn.getResponseCode();
			// Only 200 counts as success. Any other status, including other 2xx codes, goes to
			// onFailure with that status code.
			if (code == HttpURLConnection.HTTP_OK) {
				// Parse data if success
				@SuppressWarnings("unchecked")
				Object data = null != request.parser ? request.parser.handleResponseStream(conn.getInputStream()) : null;
				// With no parser, onSuccess still runs but receives null data.
				if (null != request.callback) {
					request.callback.onSuccess(data);
				}
			} else if (null != request.callback) {
				request.callback.onFailure(code, "Request failed with code " + code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != request.callback) {
				request.callback.onFailure(0, e.getLocalizedMessage());
			}
		}
	}
}
