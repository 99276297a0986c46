/*
 * Describes a store API request: the url, the listener for the result, the parser for the body and
 * a Configurer that prepares the HttpURLConnection. The constructor is private, so create builds
 * each one and pairs a String parser with GET.
 */
package com.valnezo.store.network;

import com.valnezo.a.c.request.ResponseParser;

import java.io.IOException;
import java.net.HttpURLConnection;

/** One GET to the store API: url, how the connection is set up, how the body is read. */
final class ApiRequest<T> {
    interface Configurer {
        void configure(HttpURLConnection conn, ApiRequest<?> request) throws IOException;
    }

    static final Configurer GET = (conn, request) -> {
        conn.setRequestMethod("GET");
        // Both timeouts are 15000 ms, that is 15 s.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
    };

    final String url;
    final ResultListener<T> callback;
    final ResponseParser<T> parser;
    final Configurer configurer;

    private ApiRequest(String url, ResultListener<T> callback, ResponseParser<T> parser, Configurer configurer) {
        this.url = url;
        this.callback = callback;
        this.parser = parser;
        this.configurer = configurer;
    }

    static ApiRequest<String> create(String url, ResultListener<String> callback) {
        return new ApiRequest<>(url, callback, ResponseParser.STRING, GET);
    }
}
