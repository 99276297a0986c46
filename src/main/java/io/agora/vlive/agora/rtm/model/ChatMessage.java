package io.agora.vlive.agora.rtm.model;

/** A chat line sent to the room channel. */
public class ChatMessage {
    public int cmd;
    public ChatMessageData data;

    public static class ChatMessageData {
        public String fromUserId;
        public String fromUserName;
        public String message;
        public String level;
        public String levelIcon;
        public boolean isHidden;
        /** 1 male, 2 female. */
        public int sex;

        public boolean isBoy() {
            return sex == 1;
        }
    }
}
