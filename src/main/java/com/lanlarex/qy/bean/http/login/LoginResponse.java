package com.lanlarex.qy.bean.http.login;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/**
 * Answer of the login, registration and profile-update calls: the account the session belongs to
 * and its profile basics.
 */
public class LoginResponse extends HttpBaseResponse {
    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public static class LoginData {
        private int uid;
        private String token;
        private String nickname;
        private String appface;
        private int sex;
        private int user_type;
        private String appuser;
        private String email;
        private int bindphone;
        /** 1 when the profile (avatar, sex, nickname, birthday) still has to be completed. */
        private int unfinish;
        /** The user's level (UserSession.getUserLevel) and its level_expired flag (PrivacyActivity). */
        private int level;
        private long level_expired;
        /** The VIP line shown on the me tab; empty when the account is not a VIP. */
        private String vip_show;
        /** 1: the me tab's VIP banner slides through the VIP benefits; 0: it shows the VIP text. */
        private int is_slide;

        public int getUid() { return uid; }
        public String getToken() { return token; }
        public String getNickname() { return nickname; }
        public String getAppface() { return appface; }
        public int getSex() { return sex; }
        public int getUserType() { return user_type; }
        public String getAppuser() { return appuser; }
        public String getEmail() { return email; }
        public int getBindphone() { return bindphone; }
        public int getUnfinish() { return unfinish; }
        public int getLevel() { return level; }
        public long getLevelExpired() { return level_expired; }
        public String getVip_show() { return vip_show; }
        public int getIs_slide() { return is_slide; }
    }
}
