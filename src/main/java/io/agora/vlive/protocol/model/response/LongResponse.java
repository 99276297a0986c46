package io.agora.vlive.protocol.model.response;

/** Body of a live-party endpoint: code 1 means success, msg explains a failure. */
public class LongResponse {
    /** Success is 1. */
    public int code;
    public String msg;
    public long data;
}
