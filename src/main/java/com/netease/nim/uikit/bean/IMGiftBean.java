/*
 * Pairs a gift with the count the user holds. The nested IMGift carries the gift's id, name, image
 * address and integer price.
 */
package com.netease.nim.uikit.bean;

import java.io.Serializable;

/** A backpack entry: a gift and how many of it the user holds. */
public class IMGiftBean implements Serializable {
    private IMGift gift;
    private int num;

    public IMGift getGift() {
        return gift;
    }

    public int getNum() {
        return num;
    }

    /**
     * It implements Serializable as well, because serializing an IMGiftBean also serializes its
     * gift field.
     */
    public static class IMGift implements Serializable {
        private String giftid;
        private String name;
        private String giftUrl;
        private int price;

        public String getGiftid() {
            return giftid;
        }

        public String getName() {
            return name;
        }

        public String getGiftUrl() {
            return giftUrl;
        }

        public int getPrice() {
            return price;
        }

    }
}
