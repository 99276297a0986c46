/*
 * Holds one close-friend row as plain private fields behind getters and setters, with no logic or
 * validation, so each getter returns exactly the last value set, or the Java default (0 or null)
 * when never set. Every field is an int or a String, so the class serializes with Java
 * serialization as declared.
 */
package com.lanlarex.qy.bean;

import java.io.Serializable;

/** A close friend (/v1-1/match/sweet_friend): profile, levels, sweetness level, online state and last-active text. */
public class CloseFriends implements Serializable {
    /**
     * uid is an int here, unlike the String uid of FollowFriends, so code that moves ids between
     * these beans must convert them.
     */
    private int uid;
    private String nickname;
    private String appface;
    private int sex;
    private int age;
    /**
     * vip_type is kept as a String while the three levels below are ints.
     */
    private String vip_type;
    private int wealthLevel;
    private int charmLevel;
    private int sweetLevel;
    private int online;
    /**
     * beforeSecond is a String, so any arithmetic on it needs parsing first.
     */
    private String beforeSecond;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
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

    public int getSweetLevel() {
        return sweetLevel;
    }

    public void setSweetLevel(int sweetLevel) {
        this.sweetLevel = sweetLevel;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getBeforeSecond() {
        return beforeSecond;
    }

    public void setBeforeSecond(String beforeSecond) {
        this.beforeSecond = beforeSecond;
    }

}
