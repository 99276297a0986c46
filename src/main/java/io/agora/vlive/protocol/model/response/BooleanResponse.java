package io.agora.vlive.protocol.model.response;

/** Body of a live-party endpoint: code 1 means success, msg explains a failure. */
public class BooleanResponse {
    /** Success is 1. */
    public int code;
    public String msg;
    public boolean data;
}
