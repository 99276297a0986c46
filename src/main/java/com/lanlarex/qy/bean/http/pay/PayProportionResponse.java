/*
 * Holds the parsed initial-config reply: data is one Config object that groups flat settings with
 * two nested objects, PartyConf and ChargeQa. Most values arrive as strings, even counts and costs
 * such as videoCouponNum and missionCost, so callers must parse them and handle null or
 * non-numeric text. cancleCallMission, videoSecond and PartyConf.isOpen are ints, left at 0 unless
 * the reply or a setter gives a value. All types here are plain getter and setter holders with no
 * logic.
 */
package com.lanlarex.qy.bean.http.pay;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** /cfg/initCfg: the app's call, coupon, party and VIP settings. */
public class PayProportionResponse extends HttpBaseResponse {
    private Config data;

    public Config getData() {
        return data;
    }

    public void setData(Config data) {
        this.data = data;
    }

    /**
     * PartyConf pairs an int switch with a message text. The class gives no meaning to the isOpen
     * values, so checking them is left to callers.
     */
    public static class PartyConf {
        private int isOpen;
        private String msg;

        public int getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * ChargeQa holds a single string and is kept as its own object, so charge_qa mirrors the
     * nested shape of the reply.
     */
    public static class ChargeQa {
        private String chat_free_two;

        public String getChat_free_two() {
            return chat_free_two;
        }

        public void setChat_free_two(String chat_free_two) {
            this.chat_free_two = chat_free_two;
        }
    }

    public static class Config {
        private PartyConf partyConf;
        /**
         * This is kept as a String even though it holds a count, so a reader must convert it and
         * handle null or malformed text.
         */
        private String videoCouponNum;
        private String missionCost;
        /**
         * This is an int, unlike the string-typed values beside it, so it reads as 0 when never
         * set.
         */
        private int cancleCallMission;
        private String couponDes;
        private String video;
        private String voice;
        private String chatPrompt;
        private int videoSecond;
        private ChargeQa charge_qa;
        private String vip_type;

        public PartyConf getPartyConf() {
            return partyConf;
        }

        public void setPartyConf(PartyConf partyConf) {
            this.partyConf = partyConf;
        }

        public String getVideoCouponNum() {
            return videoCouponNum;
        }

        public void setVideoCouponNum(String videoCouponNum) {
            this.videoCouponNum = videoCouponNum;
        }

        public String getMissionCost() {
            return missionCost;
        }

        public void setMissionCost(String missionCost) {
            this.missionCost = missionCost;
        }

        public int getCancleCallMission() {
            return cancleCallMission;
        }

        public void setCancleCallMission(int cancleCallMission) {
            this.cancleCallMission = cancleCallMission;
        }

        public String getCouponDes() {
            return couponDes;
        }

        public void setCouponDes(String couponDes) {
            this.couponDes = couponDes;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getVoice() {
            return voice;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }

        public String getChatPrompt() {
            return chatPrompt;
        }

        public void setChatPrompt(String chatPrompt) {
            this.chatPrompt = chatPrompt;
        }

        public int getVideoSecond() {
            return videoSecond;
        }

        public void setVideoSecond(int videoSecond) {
            this.videoSecond = videoSecond;
        }

        public ChargeQa getCharge_qa() {
            return charge_qa;
        }

        public void setCharge_qa(ChargeQa charge_qa) {
            this.charge_qa = charge_qa;
        }

        public String getVip_type() {
            return vip_type;
        }

        public void setVip_type(String vip_type) {
            this.vip_type = vip_type;
        }
    }
}
