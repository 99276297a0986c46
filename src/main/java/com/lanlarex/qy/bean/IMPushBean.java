/*
 * Models an in-app push as an outer type plus two PushBean slots, data and msg, which share one
 * type, so a reader must check which slot is non-null. Every member is a plain field with getter
 * and setter and no logic. Both classes are Serializable, but writing one succeeds only when every
 * referenced object, including a PushBean's Dynamic, is itself serializable.
 */
package com.lanlarex.qy.bean;

import com.lanlarex.qy.bean.dynamic.Dynamic;
import java.io.Serializable;

/** An in-app push (IM custom message): type and the push payload. */
public class IMPushBean implements Serializable {
    /**
     * The outer type is separate from PushBean.type; the two can differ and neither is checked
     * against the other.
     */
    public int type;
    public PushBean data;
    public PushBean msg;
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public PushBean getData() { return data; }
    public void setData(PushBean data) { this.data = data; }
    public PushBean getMsg() { return msg; }
    public void setMsg(PushBean msg) { this.msg = msg; }

    /**
     * Static nested class, so it can be built without an IMPushBean instance.
     */
    public static class PushBean implements Serializable {
        public String from_type;
        public String nickname;
        public String rt_id;
        public String tappface;
        public String time;
        public int type;
        /**
         * uid and from_uid are Strings here, unlike the int uids of several other beans.
         */
        public String uid;
        public String content;
        public String from_uid;
        public Dynamic dynamic;
        /**
         * pushContent sits beside content as an independent String, with no fallback between them.
         */
        public String pushContent;
        public String getFrom_type() { return from_type; }
        public void setFrom_type(String from_type) { this.from_type = from_type; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getRt_id() { return rt_id; }
        public void setRt_id(String rt_id) { this.rt_id = rt_id; }
        public String getTappface() { return tappface; }
        public void setTappface(String tappface) { this.tappface = tappface; }
        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public String getUid() { return uid; }
        public void setUid(String uid) { this.uid = uid; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getFrom_uid() { return from_uid; }
        public void setFrom_uid(String from_uid) { this.from_uid = from_uid; }
        public Dynamic getDynamic() { return dynamic; }
        public void setDynamic(Dynamic dynamic) { this.dynamic = dynamic; }
        public String getPushContent() { return pushContent; }
        public void setPushContent(String pushContent) { this.pushContent = pushContent; }
    }
}
