package com.valnezo.a.c.request;

import java.net.HttpURLConnection;
import java.util.Map;

final class GetRequest<C> extends HttpRequest<C> {
    GetRequest(String url, Map<String, String> params, HttpRequest.ResultCallback2<C> callback, ResponseParser<C> parser) {
        super(url, params, callback, parser);
    }

    @Override
    void configure(HttpURLConnection conn) throws java.io.IOException {
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
    }
}
