/*
 * Shared thread pool that runs HTTP requests and other background work; static helpers build
 * GetRequest or PostRequest runnables and submit them to the single INSTANCE.
 */
package com.valnezo.a.c.request;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpExecutor extends ThreadPoolExecutor {
    private static final HttpExecutor INSTANCE = new HttpExecutor();

    public static <C> HttpRequest<C> createGet(String url, Map<String, String> params, HttpRequest.ResultCallback2<C> callback, ResponseParser<C> parser) {
        return new GetRequest<C>(url, params, callback, parser);
    }

    private static <C> HttpRequest<C> createJsonPost(String url, Map<String, String> params,
                                                     byte[] body, HttpRequest.ResultCallback2<C> callback, ResponseParser<C> parser) {
        // Every POST sent through enqueuePost is labelled as UTF-8 JSON, whatever the body holds.
        return createPostRequest(url, params, body, "application/json;charset=UTF-8", callback, parser);
    }

    private static <C> HttpRequest<C> createPostRequest(String url, Map<String, String> params,
                                                        byte[] body, String type, HttpRequest.ResultCallback2<C> callback, ResponseParser<C> parser) {
        return new PostRequest<C>(url, params, callback, parser, type, body);
    }

    public static <C> void enqueueGet(String url, Map<String, String> params,
                                      HttpRequest.ResultCallback2<C> callback, ResponseParser<C> parser) {
        INSTANCE.execute(createGet(url, params, callback, parser));
    }

    public static <C> void enqueuePost(String url, Map<String, String> params,
                                       byte[] body, HttpRequest.ResultCallback2<C> callback, ResponseParser<C> parser) {
        INSTANCE.execute(createJsonPost(url, params, body, callback, parser));
    }

    /**
     * Background jobs share the pool with network requests, so a long job delays any queued
     * requests.
     */
    public static void runInBackground(Runnable r) {
        INSTANCE.execute(r);
    }

    private HttpExecutor() {
        // Two core threads and at most six; because the LinkedBlockingQueue is unbounded, extra
        // tasks wait in the queue instead of starting threads beyond the core two.
        super(2, 6, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }
}
