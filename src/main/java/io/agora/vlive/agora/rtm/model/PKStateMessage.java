package io.agora.vlive.agora.rtm.model;

/** PK state change between two hosts. */
public class PKStateMessage {
    public int cmd;
    public PKStateMessageBody data;

    public static class PKStateMessageBody {
        public int state;
        public String roomId;
        public String otherRoomId;
    }
}
