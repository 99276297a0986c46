package com.valnezo.a.c.request;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

/** A queue of requests that run once the dispatcher holds a valid identity. */
public interface RequestDispatcher {
    String baseUrl();

    Map<String, String> buildParams(String suffix, RequestResult identity, Map<String, String> params)
            throws NoSuchAlgorithmException;

    void fetchToken(TaskListener listener);
}
