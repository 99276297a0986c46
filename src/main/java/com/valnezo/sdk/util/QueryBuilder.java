/*
 * Appends key=value pairs joined by &, with both sides URL-encoded as UTF-8.
 */
package com.valnezo.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** URL-encoded query string: k1=v1&k2=v2. */
public class QueryBuilder {
    private final StringBuilder sb = new StringBuilder();

    public QueryBuilder add(String key, String value) {
        // A null key adds nothing; a null value is written as empty, so add("q", null) gives q=.
        if (key == null) {
            return this;
        }
        if (sb.length() > 0) {
            sb.append('&');
        }
        // URLEncoder writes spaces as +, in form style.
        sb.append(encode(key)).append('=').append(encode(value != null ? value : ""));
        return this;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
