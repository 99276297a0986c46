package com.valnezo.store.network;

import android.os.Handler;
import android.os.Message;

import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.a.c.request.RequestDispatcher;
import com.valnezo.a.c.request.RequestResult;
import com.valnezo.a.c.request.RequestTask;

import java.util.LinkedList;

/**
 * Fetches necessary token if it has not success yet, then run the pending
 * requests.
 */
public abstract class TokenRequestHandler extends Handler implements RequestDispatcher {

	/**
	 * Enqueue the request to caller's queue
	 */
	public void enqueue(String suffix, ResultListener<String> callback) {
		obtainMessage(0, new AuthorizedRequest(this, callback, suffix)).sendToTarget();
	}

	TokenRequestHandler() {
		super(BackgroundThread.thread.getLooper());
	}

	@Override
    public void handleMessage(Message msg) {
		if (null != msg.obj) {
			pendingRequests.add((RequestTask<?>) msg.obj);
		}
		// Consume pending requests in queue
		if (null != token) {
			if (token.isValid()) {
				for (RequestTask<?> pendingRequest : pendingRequests) {
					pendingRequest.process(token);
				}
				pendingRequests.clear();
				return;
			}
			token = null;
		}
		// fetchToken identity
		if ( ! requesting) {
			requesting = true;
			fetchToken(new IdentityCallback(this));
		}
    }

	RequestResult token;
	boolean requesting = false;
	final LinkedList<RequestTask<?>> pendingRequests = new LinkedList<>();
}
