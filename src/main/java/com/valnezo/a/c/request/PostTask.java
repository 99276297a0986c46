/*
 * Holds a POST request until it is processed with a session, then builds the full URL and
 * session-based parameters through RequestHandler and queues the body on HttpExecutor as a JSON
 * post whose response is read as a String.
 */
package com.valnezo.a.c.request;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

class PostTask extends RequestTask<HttpRequest.ResultCallback2<String>> {
    final RequestHandler handler;
    final String url;
    final Map params;
    final byte[] body;

    PostTask(RequestHandler h, HttpRequest.ResultCallback2<String> callback, String url, Map params, byte[] body) {
        super(callback);
        this.handler = h;
        this.url = url;
        this.params = params;
        this.body = body;
    }

    @Override
    protected void doProcess(RequestResult session, HttpRequest.ResultCallback2<String> callback) throws NoSuchAlgorithmException {
        HttpExecutor.enqueuePost(handler.baseUrl() + url, handler.buildParams(url, session, params), body, callback, ResponseParser.STRING);
    }
}
