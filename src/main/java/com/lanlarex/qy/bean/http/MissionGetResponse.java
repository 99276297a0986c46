/*
 * Carries a mission reply: a MissionUserInfo with an int type, a uid, a nickname and an appface,
 * reached through the public data field or getData().
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;
import java.util.List;

/** Answer of /social/mission/get: the mission offer and its user. */
public class MissionGetResponse extends HttpBaseResponse {
    public MissionUserInfo data;
    public MissionUserInfo getData() { return data; }
    public void setData(MissionUserInfo data) { this.data = data; }

    public static class MissionUserInfo implements Serializable {
        /**
         * type and uid are plain ints, so a reply without them reads 0; nothing here limits type
         * to particular values.
         */
        public int type;
        public int uid;
        public String nickname;
        public String appface;
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public int getUid() { return uid; }
        public void setUid(int uid) { this.uid = uid; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getAppface() { return appface; }
        public void setAppface(String appface) { this.appface = appface; }
    }
}
