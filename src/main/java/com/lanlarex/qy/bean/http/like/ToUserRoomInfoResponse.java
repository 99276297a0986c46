/*
 * Describes a user profile reply through nested types. data is a ToUserRoom, which uses KeyValue
 * for single and multiple picked options, Honour for decorations and Photos for its picture list,
 * and reuses TagResponse.Tags for its tags. All fields are public. ToUserRoom has getters for
 * every field but setters only for isFollow, hidden and the two real-person flags, so those four
 * are the only values changeable through methods.
 */
package com.lanlarex.qy.bean.http.like;

import com.lanlarex.qy.bean.http.my.TagResponse;
import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/** Answer of /account/userinfo and the other user-profile endpoints: data is the profile. */
public class ToUserRoomInfoResponse extends HttpBaseResponse {
    /**
     * Null when never assigned; getData returns it as is.
     */
    public ToUserRoom data;

    public ToUserRoom getData() {
        return data;
    }

    /** A chosen option: key is the option id (as text), value its display name. */
    public static class KeyValue implements Serializable {
        /**
         * Both key and value are Strings, so a numeric option id must be parsed by the reader.
         */
        public String key;
        public String value;

        public String getKey() { return key; }
        public String getValue() { return value; }
    }

    /** Decorations earned: game tag icon and avatar frame (head). */
    public static class Honour implements Serializable {
        public String gameTag;
        public String head;

        public String getGameTag() { return gameTag; }
        public String getHead() { return head; }
    }

    public static class Photos implements Serializable {
        public String img_url;

        /**
         * An explicit no-argument constructor, which keeps one available even if another
         * constructor is added later.
         */
        public Photos() {
        }

        public String getImg_url() { return img_url; }
        public void setImg_url(String img_url) { this.img_url = img_url; }
    }

    /**
     * Serializable, as are KeyValue, Honour and Photos, so a whole profile with its nested parts
     * can be serialized together. TagResponse.Tags and the raw skills elements must be
     * serializable too for that to succeed.
     */
    public static class ToUserRoom implements Serializable {
        public int age;
        public String appface;
        public String appuser;
        public String awardMsg;
        public int bean;
        public int bindphone;
        public int cardType;
        public int charmLevel;
        public int wealthLevel;
        /**
         * The only getter placed among the field declarations; it returns wealthLevel just like
         * the later block of getters.
         */
        public int getWealthLevel() { return wealthLevel; }
        public int coin;
        public String defaultIntro;
        /**
         * diamond is a String, while coin, bean and gold are ints.
         */
        public String diamond;
        public String distance;
        public String email;
        public int fansCount;
        public int feedNum;
        public String flag;
        public int followCount;
        public int friendCount;
        public int gold;
        public int headerScore;
        public String homepage_video;
        /**
         * Null when unset; check it before calling getGameTag or getHead.
         */
        public Honour honour;
        public String intro;
        public int isFollow;
        public int isGoldAgent;
        /**
         * isHideSilver and isReceiveAward are Strings, not ints like the other is-prefixed flags,
         * so compare them as text.
         */
        public String isHideSilver;
        public int isManage;
        public String isReceiveAward;
        public int isfeed;
        /**
         * live_location, marriage and trade each hold one KeyValue, while speak_lang holds a list
         * of them; any of these may be null.
         */
        public KeyValue live_location;
        public KeyValue marriage;
        public String nickname;
        public int onlineflg;
        public int onlyVideo;
        public String original_name;
        /**
         * A list of Photos objects, each holding one img_url.
         */
        public List<Photos> photo;
        public int realpersoncomplete;
        public int realpersonverify;
        public String remark_name;
        public int sex;
        /**
         * A raw List without an element type, so getSkills hands back elements as Object and
         * callers must cast them.
         */
        public List skills;
        public List<KeyValue> speak_lang;
        /**
         * Reuses the Tags type nested in TagResponse rather than a type of its own.
         */
        public List<TagResponse.Tags> tag;
        /**
         * time and birthday are kept as Strings, with no parsing here.
         */
        public String time;
        public KeyValue trade;
        public int uid;
        public String vip_type;
        public int visitorCount;
        public String birthday;
        public int getAge() { return age; }
        public String getAppface() { return appface; }
        public String getAppuser() { return appuser; }
        public String getAwardMsg() { return awardMsg; }
        public int getBean() { return bean; }
        public int getBindphone() { return bindphone; }
        public int getCardType() { return cardType; }
        public int getCharmLevel() { return charmLevel; }
        public int getCoin() { return coin; }
        public String getDefaultIntro() { return defaultIntro; }
        public String getDiamond() { return diamond; }
        public String getDistance() { return distance; }
        public String getEmail() { return email; }
        public int getFansCount() { return fansCount; }
        public int getFeedNum() { return feedNum; }
        public String getFlag() { return flag; }
        public int getFollowCount() { return followCount; }
        public int getFriendCount() { return friendCount; }
        public int getGold() { return gold; }
        public int getHeaderScore() { return headerScore; }
        public String getHomepage_video() { return homepage_video; }
        public Honour getHonour() { return honour; }
        public String getIntro() { return intro; }
        public int getIsFollow() { return isFollow; }
        public int getIsGoldAgent() { return isGoldAgent; }
        public String getIsHideSilver() { return isHideSilver; }
        public int getIsManage() { return isManage; }
        public String getIsReceiveAward() { return isReceiveAward; }
        public int getIsfeed() { return isfeed; }
        public KeyValue getLive_location() { return live_location; }
        public KeyValue getMarriage() { return marriage; }
        public String getNickname() { return nickname; }
        public int getOnlineflg() { return onlineflg; }
        public int getOnlyVideo() { return onlyVideo; }
        public String getOriginal_name() { return original_name; }
        public List<Photos> getPhoto() { return photo; }
        public int getRealpersoncomplete() { return realpersoncomplete; }
        public int getRealpersonverify() { return realpersonverify; }
        public String getRemark_name() { return remark_name; }
        public int getSex() { return sex; }
        public List getSkills() { return skills; }
        public List<KeyValue> getSpeak_lang() { return speak_lang; }
        public List<TagResponse.Tags> getTag() { return tag; }
        public String getTime() { return time; }
        public KeyValue getTrade() { return trade; }
        public int getUid() { return uid; }
        public String getVip_type() { return vip_type; }
        public int getVisitorCount() { return visitorCount; }
        public String getBirthday() { return birthday; }
        /**
         * One of the four setters; it lets code change isFollow in place on an already received
         * profile.
         */
        public void setIsFollow(int isFollow) { this.isFollow = isFollow; }
        /** Online status hidden by the user (privacy setting). */
        public boolean hidden;
        public boolean isHidden() { return hidden; }
        public void setHidden(boolean hidden) { this.hidden = hidden; }
        /**
         * These write the same two real-person fields that getRealpersonverify and
         * getRealpersoncomplete read.
         */
        public void setRealpersonverify(int v) { this.realpersonverify = v; }
        public void setRealpersoncomplete(int v) { this.realpersoncomplete = v; }
    }
}
