/*
 * Holds one follower, friend or visitor row. Fields are public and also have plain getters and
 * setters, so direct field access and the accessors always read and write the same value. No logic
 * or validation is applied, and unset fields keep Java defaults (0 or null).
 */
package com.lanlarex.qy.bean;

import java.io.Serializable;

/** A follower / friend / visitor row. */
public class FansFriends implements Serializable {
    public int age;
    public String appface;
    public int charmLevel;
    /**
     * follow is an int flag with no constants defined here; it reads 0 until set.
     */
    public int follow;
    public String intro;
    public String nickname;
    public int sex;
    /**
     * uid is an int, matching CloseFriends but not the String uid of FollowFriends.
     */
    public int uid;
    public String vip_type;
    public int wealthLevel;
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public String getAppface() { return appface; }
    public void setAppface(String appface) { this.appface = appface; }
    public int getCharmLevel() { return charmLevel; }
    public void setCharmLevel(int charmLevel) { this.charmLevel = charmLevel; }
    public int getFollow() { return follow; }
    public void setFollow(int follow) { this.follow = follow; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getVip_type() { return vip_type; }
    public void setVip_type(String vip_type) { this.vip_type = vip_type; }
    public int getWealthLevel() { return wealthLevel; }
    public void setWealthLevel(int wealthLevel) { this.wealthLevel = wealthLevel; }
}
