/*
 * Carries an anchor-match reply as public fields with accessors: a pop flag, a uid, a nickname, an
 * appface string and a message.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;

/** Answer of the anchor-match check: the matched anchor and whether to pop the dialog. */
public class MatchAnchorResponse extends HttpBaseResponse {
    public MatchAnchorBean data;
    public MatchAnchorBean getData() { return data; }
    public void setData(MatchAnchorBean data) { this.data = data; }

    public static class MatchAnchorBean implements Serializable {
        /**
         * isPop is read with getIsPop() but written with setPop(), so code that looks for setIsPop
         * will not find it.
         */
        public int isPop;
        /**
         * uid is an int here, so it reads 0 when absent and cannot hold values beyond the int
         * range.
         */
        public int uid;
        public String nickname;
        public String appface;
        public String msg;
        public int getIsPop() { return isPop; }
        public void setPop(int isPop) { this.isPop = isPop; }
        public int getUid() { return uid; }
        public void setUid(int uid) { this.uid = uid; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getAppface() { return appface; }
        public void setAppface(String appface) { this.appface = appface; }
        public String getMsg() { return msg; }
        public void setMsg(String msg) { this.msg = msg; }
    }
}
