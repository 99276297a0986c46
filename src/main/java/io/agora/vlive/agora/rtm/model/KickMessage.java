package io.agora.vlive.agora.rtm.model;

/** The target user is removed from the room. */
public class KickMessage {
    public int cmd;
    public KickData data;

    public static class KickData {
        public String userId;
        public String roomId;
    }
}
