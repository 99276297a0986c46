package io.agora.vlive.agora.rtm.model;

/** A lucky gift paid out a multiple of its price. */
public class LuckyGiftMessage {
    public int cmd;
    public LuckyGiftData data;

    public static class LuckyGiftData {
        public String userId;
        public String userName;
        public String appface;
        public int giftId;
        public String giftName;
        public int multiple;
        public long winCoin;
    }
}
