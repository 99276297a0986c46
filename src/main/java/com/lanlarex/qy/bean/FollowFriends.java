/*
 * Holds one followed user as private fields behind plain getters and setters, with no logic or
 * validation; unset ints read 0 and unset Strings read null. All fields are Strings or ints, so
 * instances serialize with Java serialization as declared.
 */
package com.lanlarex.qy.bean;

import java.io.Serializable;

/** A followed user (/live/fans/follow_list); isfans 1 when they follow back. */
public class FollowFriends implements Serializable {
    /**
     * uid is a String here while CloseFriends, FansFriends and Friends use int, so comparisons
     * across these beans need a conversion.
     */
    private String uid;
    private String nickname;
    private String appface;
    private int sex;
    private int age;
    private String vip_type;
    private int wealthLevel;
    private int charmLevel;
    private String intro;
    /**
     * Because isfans has a setter, a row's follow-back value can be updated in place on this
     * object.
     */
    private int isfans;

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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getVip_type() {
        return vip_type;
    }

    public void setVip_type(String vip_type) {
        this.vip_type = vip_type;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public void setWealthLevel(int wealthLevel) {
        this.wealthLevel = wealthLevel;
    }

    public int getCharmLevel() {
        return charmLevel;
    }

    public void setCharmLevel(int charmLevel) {
        this.charmLevel = charmLevel;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getIsfans() {
        return isfans;
    }

    public void setIsfans(int isfans) {
        this.isfans = isfans;
    }

}
