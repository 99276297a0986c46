package com.lanlarex.qy.bean;

/** A user's level rose in a room: shown as a banner (type "boy" or "girl"). */
public class RoomLevelUpTips {
    private String type;
    private String nickname;
    private String appface;
    private int level;

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getNickname() { return nickname; }

    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getAppface() { return appface; }

    public void setAppface(String appface) { this.appface = appface; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }
}
