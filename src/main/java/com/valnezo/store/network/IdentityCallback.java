/*
 * Receives the outcome of a token fetch for a TokenRequestHandler and updates that handler's
 * token, in-flight flag and pending queue. All of this runs on the handler's own looper.
 */
package com.valnezo.store.network;

import android.os.Looper;

import java.util.Iterator;

import com.valnezo.a.c.request.RequestResult;
import com.valnezo.a.c.request.RequestTask;
import com.valnezo.a.c.request.TaskListener;

/**
 * A callback changing the state of caller.
 */
class IdentityCallback implements TaskListener {
	final TokenRequestHandler handler;

	IdentityCallback(TokenRequestHandler thiz) {
		handler = thiz;
	}

	@Override
	public void onSuccess(RequestResult response) {
		final RequestResult token = response;
		Runnable task = () -> {
			handler.token = token;
			handler.requesting = false;
			// Do caller's requests
			for (RequestTask<?> req : handler.pendingRequests) {
				req.process(handler.token);
			}
			handler.pendingRequests.clear();
		};
		// Runs the task directly when already on the handler's thread and posts it otherwise. This
		// keeps token, requesting and pendingRequests touched from one thread only.
		if (Looper.myLooper() == handler.getLooper()) {
			task.run();
		} else {
			handler.post(task);
		}
	}

	@Override
	public void onFailure(int code, final String description) {
		final int error = code;
		Runnable task = () -> {
			handler.requesting = false;
			// Expire some tasks
			long timeNow = System.currentTimeMillis();
			Iterator<RequestTask<?>> iterator = handler.pendingRequests.iterator();
			while (iterator.hasNext()) {
				RequestTask<?> process = iterator.next();
				// Requests queued more than 60000 ms (one minute) ago fail with the fetch error
				// and leave the queue; newer ones wait for a retry.
				if (timeNow - process.createdAt > 60000) {
					process.fail("Identity didn't arrive in time with code " + error + " because of " + description);
					iterator.remove();
				}
			}
			// Try again later
			if ( ! handler.pendingRequests.isEmpty()) {
				handler.sendMessageDelayed(handler.obtainMessage(0, null), 10000);
			}
		};
		if (Looper.myLooper() == handler.getLooper()) {
			task.run();
		} else {
			handler.post(task);
		}
	}
}
