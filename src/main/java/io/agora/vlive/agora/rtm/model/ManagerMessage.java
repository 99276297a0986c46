package io.agora.vlive.agora.rtm.model;

/** The owner made a user a room manager (isManager 1) or took it back. */
public class ManagerMessage {
    public int cmd;
    public ManagerData data;

    public static class ManagerData {
        public String userId;
        public int isManager;
    }
}
