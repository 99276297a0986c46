/*
 * Sends a GET request to a path under the handler's base URL, with query parameters built and
 * signed from the token result that the token handler supplies once one is available.
 */
package com.valnezo.store.network;

import java.security.NoSuchAlgorithmException;

import com.valnezo.a.c.request.RequestResult;
import com.valnezo.a.c.request.RequestTask;

/**
 * Represents an authorized http request.
 */
class AuthorizedRequest extends RequestTask<ResultListener<String>> {

	final TokenRequestHandler handler;
	final String path;

	AuthorizedRequest(TokenRequestHandler handler, ResultListener<String> callback, String path) {
		super(callback);
		this.handler = handler;
		this.path = path;
	}

	@Override
	protected void doProcess(RequestResult requestResult, ResultListener<String> callback) throws NoSuchAlgorithmException {
		// Passing null as the extra parameters means only the handler's common, token and
		// signature parameters are sent; the raw response string goes straight to the callback.
		HttpClient.get(handler.baseUrl() + path, handler.buildParams(path, requestResult, null), callback);
	}
}
