/*
 * Configures a connection as a POST with a fixed content type and writes the optional body before
 * HttpRequest.run reads the response.
 */
package com.valnezo.a.c.request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

final class PostRequest<C> extends HttpRequest<C> {
    final String contentType;
    final byte[] body;

    PostRequest(String url, Map<String, String> params, HttpRequest.ResultCallback2<C> callback,
                ResponseParser<C> parser, String type, byte[] body) {
        super(url, params, callback, parser);
        this.contentType = type;
        this.body = body;
    }

    protected void configure(HttpURLConnection conn) throws IOException {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        // Headers are set before getOutputStream, since HttpURLConnection rejects header changes
        // once it is connected.
        conn.setRequestProperty("Content-Type", this.contentType);
        // A null body sends no bytes, but the POST method and content type still apply.
        if(this.body != null) {
            conn.setRequestProperty("Content-Length", String.valueOf(this.body.length));
            try (OutputStream outputStream = conn.getOutputStream()) {
                outputStream.write(this.body);
            }
        }
    }
}
