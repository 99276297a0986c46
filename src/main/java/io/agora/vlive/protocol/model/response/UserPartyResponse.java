package io.agora.vlive.protocol.model.response;

import io.agora.vlive.protocol.model.model.RoomInfo;

/** Body of a live-party endpoint: code 1 means success, msg explains a failure. */
public class UserPartyResponse {
    /** Success is 1. */
    public int code;
    public String msg;
    public UserPartyData data;

    public static class UserPartyData {
        /** The room the user is in, or null. */
        public RoomInfo room;
        /** The user's role in that room. */
        public int role;
    }
}
