/*
 * Response wrapper whose data is a flat set of display strings for the sign-in panel, paired as
 * value and description (remain with remainDes, signAward with signAwardDes), plus the user's
 * nickname and appface. Every field is public and has a matching getter and setter, so code may
 * read it either way; both paths reach the same field.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;

/** Answer of the sign-in / resource config. */
public class CfgResourceResponse extends HttpBaseResponse {
    public CfgResourceData data;
    public CfgResourceData getData() { return data; }
    public void setData(CfgResourceData data) { this.data = data; }

    public static class CfgResourceData implements Serializable {
        public String btnMsg;
        public String coupon;
        public String remain;
        public String remainDes;
        public String signAward;
        public String signAwardDes;
        /**
         * isRemind is a String, not a boolean, so a check compares text, calling equals on a
         * literal so that a null value is handled too.
         */
        public String isRemind;
        /**
         * unfinish is the only int in the block; a missing value reads as 0.
         */
        public int unfinish;
        public String appface;
        public String nickname;
        public String getBtnMsg() { return btnMsg; }
        public void setBtnMsg(String btnMsg) { this.btnMsg = btnMsg; }
        public String getCoupon() { return coupon; }
        public void setCoupon(String coupon) { this.coupon = coupon; }
        public String getRemain() { return remain; }
        public void setRemain(String remain) { this.remain = remain; }
        public String getRemainDes() { return remainDes; }
        public void setRemainDes(String remainDes) { this.remainDes = remainDes; }
        public String getSignAward() { return signAward; }
        public void setSignAward(String signAward) { this.signAward = signAward; }
        public String getSignAwardDes() { return signAwardDes; }
        public void setSignAwardDes(String signAwardDes) { this.signAwardDes = signAwardDes; }
        public String getIsRemind() { return isRemind; }
        public void setIsRemind(String isRemind) { this.isRemind = isRemind; }
        public int getUnfinish() { return unfinish; }
        public void setUnfinish(int unfinish) { this.unfinish = unfinish; }
        public String getAppface() { return appface; }
        public void setAppface(String appface) { this.appface = appface; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
    }
}
