/*
 * Handles the /token reply. It parses TokenData, computes an absolute expiry time, saves token and
 * expiry to the token store and passes a TokenInfo to the waiting listener; failures go to the
 * same listener.
 */
package com.valnezo.store.network;

import com.valnezo.a.c.request.TaskListener;
import com.valnezo.sdk.util.JsonSupport;
import com.valnezo.store.RequestSigner;
import com.valnezo.store.entity.token.TokenData;
import com.valnezo.store.network.error.ErrorReporter;

/**
 * Stores the token from the token response and passes it on
 */
class TokenResponseCallback implements ResultListener<String> {

	TokenResponseCallback(TokenRequest tokenRequest, JsonSupport tokenStore, TaskListener callback, String openId) {
		request = tokenRequest;
		this.tokenStore = tokenStore;
		this.callback = callback;
		this.openId = openId;
	}

	@Override
	public void onSuccess(String response) {
		// ObjectParser reads the payload from the "data" field of the reply.
		ServerResult<TokenData> res = ServerResult.parse(response,
				new ServerResult.ObjectParser<>(TokenData.PARSER));
		if (null != res) {
			// Only error code 0 counts as success; otherwise the server's code and message are
			// passed through.
			if (res.errorCode == 0) {
				if (null != res.data) {
					// Lifetimes under seven days are used as given; longer ones are capped at one
					// day. For example, 7200 s gives 7,200,000 ms, while 864000 s gives
					// 864,000,000 ms, which is at least 604,800,000, so 86,400,000 is used.
					long expiresInMillis = res.data.expiresIn * 1000L < 7 * 24 * 60 * 60 * 1000 ?
							res.data.expiresIn * 1000L : 24 * 60 * 60 * 1000;
					// 预留 1 min
					expiresInMillis += System.currentTimeMillis() - 60 * 1000;
					// The stored expiry is absolute. 7200 s therefore becomes now + 7,140,000 ms,
					// one minute short of the server's lifetime, so the token is treated as
					// expired before the server does.
					tokenStore.put(RequestSigner.TokenKey.TOKEN, res.data.token);
					tokenStore.put(RequestSigner.TokenKey.EXPIRE_TIME, expiresInMillis);
					// The listener receives the same token and expiry that were just stored.
					callback.onSuccess(new RequestSigner.TokenInfo(openId, res.data.token, expiresInMillis));
				} else {
					// Success with no payload is reported as empty data.
					ErrorReporter.reportEmptyData("", callback);
				}
			} else {
				callback.onFailure(res.errorCode, res.message);
			}
		} else {
			ErrorReporter.reportInvalidResponse("", callback);
		}
	}

	@Override
	public void onFailure(int statusCode, String error) {
		// Transport failures pass through with their status code and message unchanged.
		callback.onFailure(statusCode, error);
	}


	//////////
	
	final TaskListener callback;
	final TokenRequest request;
	final JsonSupport tokenStore;
	final String openId;
}
