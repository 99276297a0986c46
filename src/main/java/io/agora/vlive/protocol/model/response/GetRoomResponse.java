package io.agora.vlive.protocol.model.response;

import io.agora.vlive.protocol.model.model.RoomInfo;

/** Body of a live-party endpoint: code 1 means success, msg explains a failure. */
public class GetRoomResponse {
    /** Success is 1. */
    public int code;
    public String msg;
    public RoomInfo data;
}
