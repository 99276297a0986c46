/*
 * Base for requests that RequestHandler queues until a valid session exists; process hands the
 * session to the subclass and turns any exception it throws into a failure.
 */
package com.valnezo.a.c.request;

import com.valnezo.sdk.base.BaseCallback;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public abstract class RequestTask<C extends BaseCallback> {
    public final long createdAt = System.currentTimeMillis();
    private final C callback;

    public RequestTask(C callback) {
        this.callback = callback;
    }

    /**
     * Code 500 marks errors raised before the request is queued, such as while building
     * parameters; network failures arrive later from HttpRequest as 20001.
     */
    public void process(RequestResult session) {
        try {
            doProcess(session, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, "Internal Error.");
            }
        }
    }

    public void fail(String message) {
        if (callback != null) {
            callback.onFailure(500, message);
        }
    }

    protected abstract void doProcess(RequestResult session, C callback)
            throws NoSuchAlgorithmException, JSONException;
}
