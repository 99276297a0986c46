package io.agora.vlive.protocol.model.response;

/** Answer of /live/pk/desc: the PK rule texts. */
public class PKRuleResponse {
    /** Success is 1. */
    public int code;
    public String msg;
    public PKRule data;

    public static class PKRule {
        public String playDesc;
        public String playSubDesc;
        public String taskDesc;
        public String taskSubDesc;
        public String playIntr;
        public String playPunishment;
    }
}
