package io.agora.vlive.protocol.model.response;

import io.agora.vlive.protocol.model.model.RoomInfo;

import java.util.ArrayList;
import java.util.List;

/** Body of a live-party endpoint: code 1 means success, msg explains a failure. */
public class RoomListResponse {
    /** Success is 1. */
    public int code;
    public String msg;
    public RoomList data;

    public static class RoomList {
        public int total;
        public List<RoomInfo> list = new ArrayList<>();
    }
}
