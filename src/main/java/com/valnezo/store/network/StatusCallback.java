/*
 * Callback variant that judges success by a status of 0 instead of by the presence of data.
 */
package com.valnezo.store.network;

import java.net.HttpURLConnection;

/**
 * A callback see if the given <tt>status</tt> field is 0
 */
public abstract class StatusCallback<D> extends DataCallback<D> {

	@SuppressWarnings("unchecked")
	@Override
	protected void onSuccess(Object response) {
		handleResponse((BaseResponse<D>) response);
	}
	
	@Override
	protected void handleResponse(BaseResponse<D> response) {
		if (null != response) {
			// Status 0 calls onData even when data is null. Any other status is logged and
			// reported as HTTP 500.
			if (response.getStatus() == 0) {
				onData(response.getData(), response.getExpiresIn());
			} else {
				logResponse(response);
				callFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, "Response code indicates an error.");
			}
		} else { // unknown result
			// Unlike DataCallback, a null response is not an error here; it is passed on as null
			// data with expiry -1.
			onData(null, -1);
		}
	}

	@Override
	protected abstract void onData(D object, long expiresIn);

}
