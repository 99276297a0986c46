package com.netease.nim.uikit.bean;

import java.io.Serializable;

/**
 * Price and wallet info of a chat with one user (/social/im/chat_room): the caller's coins, the video price, the
 * sweetness level with the peer and whether private messages are open (1).
 */
public class EnergyQMDBean implements Serializable {
    private int coin;
    private String price_video;
    private String price_audio;
    private int sweetLevel;
    private int privateMsg;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getPrice_video() {
        return price_video;
    }

    public void setPrice_video(String price_video) {
        this.price_video = price_video;
    }

    public String getPrice_audio() {
        return price_audio;
    }

    public int getSweetLevel() {
        return sweetLevel;
    }

    public int getPrivateMsg() {
        return privateMsg;
    }
}
