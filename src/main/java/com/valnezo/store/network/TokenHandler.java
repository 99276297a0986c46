/*
 * Token request handler for the store API. It builds signed query parameters from a
 * RequestSigner.TokenInfo and starts token fetches by posting a TokenRequest to the Session.
 */
package com.valnezo.store.network;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

import com.valnezo.core.network.Session;
import com.valnezo.a.c.request.RequestResult;
import com.valnezo.a.c.request.TaskListener;
import com.valnezo.store.RequestSigner;

/**
 * Responsible to get the <tt>access_token/openid</tt>
 */
public class TokenHandler extends TokenRequestHandler {
	@Override
	public String baseUrl() {
		return Session.serverUrl("api/v1");
	}

	public TokenHandler(Session session) {
		this.session = session;
	}
	
	@Override
	public Map<String, String> buildParams(String suffix, RequestResult tokenInfo, Map<String, String> params) throws NoSuchAlgorithmException {
		// tokenInfo must be a RequestSigner.TokenInfo, because both casts below depend on it.
		Map<String, String> paramsCopy = RequestSigner.withCommonParams(params);
		// Put openid
		paramsCopy.put("openid", ((RequestSigner.TokenInfo) tokenInfo).openId);
		String accessToken = ((RequestSigner.TokenInfo) tokenInfo).token;
		// Put access_token
		if (null != accessToken) {
			paramsCopy.put("access_token", accessToken);
		}
		// Drop the old signature, then sign
		paramsCopy.remove("signature");
		return RequestSigner.sign(suffix, paramsCopy);
	}

	@Override
	public void fetchToken(TaskListener taskListener) {
		// The TokenRequest runs when the Session handles this message, and reports to the given
		// listener.
		session.obtainMessage(0, new TokenRequest(this, taskListener)).sendToTarget();
	}
	
	private final Session session;
}
