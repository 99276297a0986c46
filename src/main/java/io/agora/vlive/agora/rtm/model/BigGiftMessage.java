package io.agora.vlive.agora.rtm.model;

/** A big gift whose animation plays for the whole room. */
public class BigGiftMessage {
    public int cmd;
    public GiftMessage.GiftMessageData data;
}
