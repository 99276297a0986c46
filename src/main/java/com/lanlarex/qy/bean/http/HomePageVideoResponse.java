/*
 * Carries the homepage-video reply: a status, a webp image and a video address, and two
 * real-person flags. All of these are reachable both as public fields and through getters and
 * setters.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;

/** Answer of the homepage-video endpoints. */
public class HomePageVideoResponse extends HttpBaseResponse {
    /**
     * data is public, so it can be read directly or through getData(); both give the same
     * reference.
     */
    public HomePageVideo data;
    public HomePageVideo getData() { return data; }
    public void setData(HomePageVideo data) { this.data = data; }

    /**
     * HomePageVideo implements Serializable and holds only ints and Strings, so it can be
     * serialized by itself.
     */
    public static class HomePageVideo implements Serializable {
        public int status;
        public String webp_img;
        public String video;
        public int realpersonverify;
        public int realpersoncomplete;
        public int getStatus() { return status; }
        public void setStatus(int status) { this.status = status; }
        public String getWebp_img() { return webp_img; }
        public void setWebp_img(String webp_img) { this.webp_img = webp_img; }
        public String getVideo() { return video; }
        public void setVideo(String video) { this.video = video; }
        public int getRealpersonverify() { return realpersonverify; }
        public void setRealpersonverify(int realpersonverify) { this.realpersonverify = realpersonverify; }
        public int getRealpersoncomplete() { return realpersoncomplete; }
        public void setRealpersoncomplete(int realpersoncomplete) { this.realpersoncomplete = realpersoncomplete; }
    }
}
