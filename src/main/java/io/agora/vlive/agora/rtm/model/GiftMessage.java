/*
 * Gson model of a CMD_GIFT envelope. dispatch hands only its data to onRtmGiftMessage, and
 * BigGiftMessage reuses GiftMessageData as its own payload.
 */
package io.agora.vlive.agora.rtm.model;

/** A gift sent in the room. */
public class GiftMessage {
    public int cmd;
    public GiftMessageData data;

    public static class GiftMessageData {
        public String from;
        public String fromName;
        public String fromAppface;
        public String level;
        public String levelIcon;
        public String to;
        public String toName;
        public String toAppface;
        public int giftId;
        public String giftName;
        public int count;
        public long winCoin;
    }
}
