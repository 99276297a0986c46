package io.agora.vlive.agora.rtm.model;

/** A PK between two rooms started (or its result, timeLeftStatus 0 meaning finished). */
public class PKInfoMessage {
    public int cmd;
    public PKInfo data;

    public static class PKInfo {
        public PKUser pkUser1;
        public PKUser pkUser2;
        /** Seconds left in the PK. */
        public int timeLeft;
        /** 1 while running, 0 once finished. */
        public int timeLeftStatus;

        @Override
        public String toString() {
            return "PKInfo{" + pkUser1 + " vs " + pkUser2 + ", timeLeft=" + timeLeft + ", status=" + timeLeftStatus + "}";
        }
    }

    public static class PKUser {
        public String userId;
        public String roomId;
        public String nickname;
        public String appface;
        public long score;

        @Override
        public String toString() {
            return userId + ":" + score;
        }
    }
}
