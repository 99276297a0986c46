/*
 * Supplies a token for an open id. It returns the stored access token when it is still valid, and
 * otherwise calls the server's /token endpoint with app credentials and stores the new token
 * through TokenResponseCallback.
 */
package com.valnezo.store.network;

import java.net.HttpURLConnection;
import java.util.HashMap;

import com.valnezo.core.network.Session;
import com.valnezo.a.c.request.RequestResult;
import com.valnezo.a.c.request.RequestTask;
import com.valnezo.a.c.request.TaskListener;
import com.valnezo.sdk.util.JsonSupport;
import com.valnezo.sdk.SdkCore;
import com.valnezo.store.RequestSigner;
import com.valnezo.store.StoreManager;

/**
 * Uses the stored access token if it is still valid, otherwise requests a new one.
 */
class TokenRequest extends RequestTask<TaskListener> {

	TokenRequest(TokenHandler thiz, TaskListener tasks) {
		super(tasks);
		handler = thiz;
	}

	@Override
	protected void doProcess(RequestResult res, TaskListener callback) {
		// The result given to this task must be a Session.CollectionResponse, which provides the
		// open id.
		String openId = ((Session.CollectionResponse) res).openId;

		JsonSupport tokenStore = new JsonSupport("accessToken", StoreManager.getAccessToken());
		RequestSigner.TokenInfo accessToken = new RequestSigner.TokenInfo(openId,
				tokenStore.getString(RequestSigner.TokenKey.TOKEN, null),
				tokenStore.getLong(RequestSigner.TokenKey.EXPIRE_TIME, -1));
		// A stored token that is valid is returned at once with no network call; a missing token
		// reads as null with expiry -1.
		if (accessToken.isValid()) {
			callback.onSuccess(accessToken);
		} else {
			// Request a token from server
			HashMap<String, String> params = new HashMap<>();
			// The parameters carry the app id and secret from SdkCore plus the open id, and are
			// signed for the "/token" path before the request is sent.
			try {
				params.put("", "refresh");
				params.put("appid", SdkCore.appId);
				params.put("secret", SdkCore.appSecret);
                RequestSigner.withCommonParams(params);
				params.put("openid", openId);
				RequestSigner.sign("/token", params);
				// TokenResponseCallback keeps the token store and open id so it can save the new
				// token and build the TokenInfo passed to the callback.
				HttpClient.get(handler.baseUrl() + "/token", params, new TokenResponseCallback(this, tokenStore, callback, openId));
			} catch (Exception e) {
				// Exceptions thrown while building, signing or sending the request are reported as
				// HTTP 500.
				e.printStackTrace();
				callback.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, "See above exception.");
			}
		}
	}

	final TokenHandler handler;
}
