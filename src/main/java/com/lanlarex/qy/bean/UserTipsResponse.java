/*
 * Response wrapper for the peer card. The base response carries the status, data wraps a single
 * UserInfo, and UserInfo holds the nickname, appface, a follow value and a video URL. Callers read
 * getData().getUserinfo() and must check both levels for null, since nothing here fills defaults.
 */
package com.lanlarex.qy.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** /live/room/user_tips/v2: the peer's card shown during a call. */
public class UserTipsResponse extends HttpBaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Data and UserInfo are static nested classes, so a JSON binder can create them without an
     * outer instance.
     */
    public static class Data {
        private UserInfo userinfo;

        public UserInfo getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(UserInfo userinfo) {
            this.userinfo = userinfo;
        }
    }

    public static class UserInfo {
        private String nickname;
        private String appface;
        /**
         * follow is an int, not a boolean, and reads 0 when never set.
         */
        private int follow;
        private String videoUrl;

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

        public int getFollow() {
            return follow;
        }

        public void setFollow(int follow) {
            this.follow = follow;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
