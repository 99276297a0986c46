/*
 * Gson model of a CMD_GIFT_RANK envelope; dispatch passes data.total and data.list to
 * onRtmRoomGiftRankChanged.
 */
package io.agora.vlive.agora.rtm.model;

import java.util.ArrayList;
import java.util.List;

/** The room's gift ranking changed. */
public class GiftRankMessage {
    public int cmd;
    public GiftRankData data;

    public static class GiftRankData {
        public int total;
        /**
         * Starts empty, so a payload without a list key yields an empty ranking rather than null.
         */
        public List<GiftRankItem> list = new ArrayList<>();
    }

    public static class GiftRankItem {
        public String userId;
        public String nickname;
        public String appface;
        public long coins;
    }
}
