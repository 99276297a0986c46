/*
 * Holds a GET request until it is processed with a session, then joins the handler's base URL and
 * path, lets the handler build the query parameters from that session, and queues the call on
 * HttpExecutor with a String parser.
 */
package com.valnezo.a.c.request;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

class GetTask extends RequestTask<HttpRequest.ResultCallback2<String>> {
    final RequestHandler handler;
    final String url;
    final Map params;

    GetTask(RequestHandler h, HttpRequest.ResultCallback2<String> callback, String url, Map params) {
        super(callback);
        this.handler = h;
        this.url = url;
        this.params = params;
    }

    @Override
    protected void doProcess(RequestResult session, HttpRequest.ResultCallback2<String> callback) throws NoSuchAlgorithmException {
        HttpExecutor.enqueueGet(handler.baseUrl() + url, handler.buildParams(url, session, params), callback, ResponseParser.STRING);
    }
}
