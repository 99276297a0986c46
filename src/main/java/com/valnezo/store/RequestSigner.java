/*
 * Prepares request parameters for the store and promotion APIs, reading the credentials from
 * SdkCore. withCommonParams adds the app id, time, nonce and platform. sign then adds a SHA-256
 * signature over the path, the sorted parameters and the app secret. Both work on the map passed
 * in and return it. TokenInfo holds an access token together with its expiry.
 */
package com.valnezo.store;

import com.valnezo.a.c.request.RequestResult;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.util.JsonSupport;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/** Adds the common parameters to store/promotion requests and signs them with the app secret. */
public final class RequestSigner {
    public enum TokenKey implements JsonSupport.JsonValue {
        TOKEN("token"),
        EXPIRE_TIME("expire_time");

        private final String key;

        TokenKey(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    /** An access token of the store API for an open id, valid until expireAt (ms). */
    public static class TokenInfo extends RequestResult {
        public final String openId;
        public final String token;
        public final long expireAt;

        public TokenInfo(String openId, String token, long expireAt) {
            this.openId = openId;
            this.token = token;
            this.expireAt = expireAt;
        }

        @Override
        public boolean isValid() {
            return token != null && System.currentTimeMillis() < expireAt;
        }
    }

    private RequestSigner() {
    }

    public static Map<String, String> withCommonParams(Map<String, String> params) {
        // A null map is replaced by a new one; otherwise the caller's map is changed in place.
        Map<String, String> p = params != null ? params : new HashMap<>();
        p.put("appid", SdkCore.appId != null ? SdkCore.appId : "");
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        // This is the first eight characters of a random UUID. The timestamp above is in seconds.
        p.put("nonce", UUID.randomUUID().toString().substring(0, 8));
        p.put("os", "android");
        return p;
    }

    /** signature = SHA-256(path + sorted k=v pairs + secret), hex. */
    public static Map<String, String> sign(String path, Map<String, String> params) throws NoSuchAlgorithmException {
        // Removing any old signature first keeps it out of the signed text, so signing an already
        // signed map gives a fresh value.
        params.remove("signature");
        StringBuilder sb = new StringBuilder(path != null ? path : "");
        // A TreeMap copy orders the keys alphabetically. For example, path "/p" with {b=2, a=1}
        // yields "/pa=1&b=2&" followed by the secret.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append(SdkCore.appSecret != null ? SdkCore.appSecret : "");
        params.put("signature", sha256(sb.toString()));
        return params;
    }

    static String sha256(String text) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // %02x prints each byte, negative ones included, as two lowercase hex digits, giving
            // 64 characters for the 32-byte hash.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String digest(String text) {
        try {
            return sha256(text);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
