package io.agora.vlive.agora.rtm.model;

/** Fireworks launched in a room (coins shared out) or an alert pointing at another room. */
public class FireworkMessage {
    public int cmd;
    public FireworkData data;

    public static class FireworkData {
        public long coins;
        public String roomId;
        public String roomName;
        /** Seconds left before the fireworks end. */
        public int idle_time;
    }

    @Override
    public String toString() {
        return "FireworkMessage{coins=" + (data == null ? 0 : data.coins) + "}";
    }
}
