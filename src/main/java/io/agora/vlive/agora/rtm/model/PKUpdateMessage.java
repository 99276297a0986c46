package io.agora.vlive.agora.rtm.model;

/** New PK scores. */
public class PKUpdateMessage {
    public int cmd;
    public PKInfoMessage.PKInfo data;
}
