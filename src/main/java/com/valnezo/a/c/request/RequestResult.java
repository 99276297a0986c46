package com.valnezo.a.c.request;

/** The identity a request dispatcher holds for its queued requests (session, token...). */
public abstract class RequestResult {
    public boolean isValid() {
        return true;
    }
}
