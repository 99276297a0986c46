/*
 * Exposes getters only, so the private fields can be filled only by code that writes fields
 * directly, such as reflection; otherwise each getter returns 0 or null.
 */
package com.lanlarex.qy.bean;

import java.io.Serializable;

/** A user row of the blacklist (/user/list_black). */
public class Friends implements Serializable {
    /**
     * uid is an int, as in CloseFriends.
     */
    private int uid;
    private String nickname;
    private String appface;
    private int age;
    private int sex;
    private int wealthLevel;
    private int charmLevel;

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAppface() {
        return appface;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public int getCharmLevel() {
        return charmLevel;
    }

}
