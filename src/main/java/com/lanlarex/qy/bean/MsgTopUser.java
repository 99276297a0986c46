package com.lanlarex.qy.bean;

import java.io.Serializable;

/** An entry of the message tab's top row: a user (uid, nickname, face) or a fixed entry (moments, secret space). */
public class MsgTopUser implements Serializable {
    private String uid;
    private String nickname;
    private String appface;
    private String type;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAppface() {
        return appface;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
