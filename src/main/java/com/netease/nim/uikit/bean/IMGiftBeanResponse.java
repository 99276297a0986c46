package com.netease.nim.uikit.bean;

import com.google.gson.JsonObject;
import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Response of /social/gift/giftlistV2: the gift lists of each place gifts are sent from. The entries stay JSON objects so
 * GiftCache can read them both as list items (IMGiftBean.IMGift) and as full gift models (GiftModel).
 */
public class IMGiftBeanResponse extends HttpBaseResponse {
    private GiftLists data;

    public GiftLists getData() {
        return data;
    }

    public static class GiftLists {
        private List<JsonObject> im_giftlist;
        private List<JsonObject> off_giftlist;
        private List<JsonObject> sweet_giftlist;
        private List<JsonObject> lucky_giftlist;
        private List<JsonObject> im1v1_giftlist;
        private List<JsonObject> party_giftlist;

        public List<JsonObject> getIm_giftlist() {
            return im_giftlist;
        }

        public List<JsonObject> getOff_giftlist() {
            return off_giftlist;
        }

        public List<JsonObject> getSweet_giftlist() {
            return sweet_giftlist;
        }

        public List<JsonObject> getLucky_giftlist() {
            return lucky_giftlist;
        }

        public List<JsonObject> getIm1v1_giftlist() {
            return im1v1_giftlist;
        }

        public List<JsonObject> getParty_giftlist() {
            return party_giftlist;
        }
    }
}
