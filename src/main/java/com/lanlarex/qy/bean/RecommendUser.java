/*
 * Models one discover-list user card as public fields, each mirrored by a plain getter and setter,
 * so field access and accessors always agree. Implementing MultiItemEntity lets multi-type
 * adapters of the BaseRecyclerViewAdapterHelper library pick a row layout from getItemType. Nested
 * Honour and Trade hold small sub-objects, and tabs reuses Banner. The class is Serializable, but
 * writing one succeeds only when the RoomInfo, Skill and Banner objects it references are
 * serializable too.
 */
package com.lanlarex.qy.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import io.agora.vlive.protocol.model.model.RoomInfo;
import java.io.Serializable;
import java.util.List;

/** A user card of the discover lists (recommendations, search, relations). */
public class RecommendUser implements MultiItemEntity, Serializable {
    /**
     * age is a String here, while other user beans in this package store it as an int.
     */
    public String age;
    public String appface;
    /**
     * appface_webp is a second avatar address next to appface; nothing here picks between them.
     */
    public String appface_webp;
    public Honour honour;
    public String intro;
    public int isGoldAgent;
    public int isManage;
    /**
     * isTalked is a String, not an int flag like isManage and isVerfy.
     */
    public String isTalked;
    public int isVerfy;
    public int level;
    public String location;
    public String nickname;
    public int online;
    public int onlyVideo;
    /**
     * room is null unless set, so readers must check it before using room details.
     */
    public RoomInfo room;
    public int sex;
    public List<Skill> skill;
    public List<Banner> tabs;
    public Trade trade;
    public String uid;
    public String vip_type;
    /**
     * isLive and isStarHostUser are booleans, unlike the int flags above; each starts false.
     */
    public boolean isLive;
    public boolean isStarHostUser;
    /**
     * itemType starts at 0, so every card uses the adapter's type-0 layout until setItemType is
     * called.
     */
    public int itemType;
    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public String getAppface() { return appface; }
    public void setAppface(String appface) { this.appface = appface; }
    public String getAppface_webp() { return appface_webp; }
    public void setAppface_webp(String appface_webp) { this.appface_webp = appface_webp; }
    public Honour getHonour() { return honour; }
    public void setHonour(Honour honour) { this.honour = honour; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
    public int getIsGoldAgent() { return isGoldAgent; }
    public void setIsGoldAgent(int isGoldAgent) { this.isGoldAgent = isGoldAgent; }
    public int getIsManage() { return isManage; }
    public void setIsManage(int isManage) { this.isManage = isManage; }
    public String getIsTalked() { return isTalked; }
    public void setIsTalked(String isTalked) { this.isTalked = isTalked; }
    public int getIsVerfy() { return isVerfy; }
    public void setIsVerfy(int isVerfy) { this.isVerfy = isVerfy; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public int getOnline() { return online; }
    public void setOnline(int online) { this.online = online; }
    public int getOnlyVideo() { return onlyVideo; }
    public void setOnlyVideo(int onlyVideo) { this.onlyVideo = onlyVideo; }
    public RoomInfo getRoom() { return room; }
    public void setRoom(RoomInfo room) { this.room = room; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public List<Skill> getSkill() { return skill; }
    public void setSkill(List<Skill> skill) { this.skill = skill; }
    public List<Banner> getTabs() { return tabs; }
    public void setTabs(List<Banner> tabs) { this.tabs = tabs; }
    public Trade getTrade() { return trade; }
    public void setTrade(Trade trade) { this.trade = trade; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getVip_type() { return vip_type; }
    public void setVip_type(String vip_type) { this.vip_type = vip_type; }
    public boolean isLive() { return isLive; }
    public void setLive(boolean isLive) { this.isLive = isLive; }
    public boolean isStarHostUser() { return isStarHostUser; }
    public void setStarHostUser(boolean isStarHostUser) { this.isStarHostUser = isStarHostUser; }
    /**
     * Implements MultiItemEntity; the adapter calls it for each row to choose the view type.
     */
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
    /**
     * Explicit no-argument constructor that sets nothing, so all fields start at Java defaults.
     */
    public RecommendUser() {
    }

    /**
     * Honour is static and Serializable, so it can be built without a RecommendUser and travels
     * with the card when serialized.
     */
    public static class Honour implements Serializable {
        public String gameTag;
        public String head;
        public String getGameTag() { return gameTag; }
        public void setGameTag(String gameTag) { this.gameTag = gameTag; }
        public String getHead() { return head; }
        public void setHead(String head) { this.head = head; }
    }

    public static class Trade implements Serializable {
        public String name;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }
}
