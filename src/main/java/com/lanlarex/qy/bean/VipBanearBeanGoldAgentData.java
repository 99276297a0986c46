package com.lanlarex.qy.bean;

/** A gold agent shown on the wallet screen: who to chat with to top up. */
public class VipBanearBeanGoldAgentData {
    public String uid;
    public String nickname;
    public String appface;
    public String intro;
    public String location;
    public int online;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }
}
