/*
 * Base callback that turns a successful HTTP result into typed data. It casts the result to
 * BaseResponse and calls onData with the payload and its expiry, or reports a failure when the
 * payload is missing.
 */
package com.valnezo.store.network;

import android.util.Log;

import java.net.HttpURLConnection;

import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.a.c.request.HttpRequest;

/**
 * A basic callback class
 */
public abstract class DataCallback<D> extends HttpRequest.ResultCallback2 {

	protected DataCallback() {
		super(AbstractCallback.CallbackContext.Current);
	}

	protected DataCallback(AbstractCallback.CallbackContext current) {
		super(current);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onSuccess(Object response) {
		handleResponse((BaseResponse<D>) response);
	}

	protected void handleResponse(BaseResponse<D> response) {
		// A success with no response object is treated as a programming error and thrown, not
		// reported as a failure.
		if (null == response) {
			throw new RuntimeException("Succeeded with null response.");
		}

		D data = response.getData();
		if (null != data) {
			onData(data, response.getExpiresIn());
		} else { // parse error or error code
			// A missing payload covers both a parse failure and a server error code; the status
			// and message are logged first, then the failure is reported with HTTP 404.
			logResponse(response);
			callFailure(HttpURLConnection.HTTP_NOT_FOUND, "Response is empty or not right.");
		}
	}

	protected abstract void onData(D object, long expiresIn);


	//////////////////////////////////////////////////////////////////////
	/////////////////////// Logging Support //////////////////////////////
	//////////////////////////////////////////////////////////////////////


	void logResponse(BaseResponse<?> response) {
		Log.w("StickerStore", "Responded " + response.getStatus() + " " + response.getMessage());
	}
}
