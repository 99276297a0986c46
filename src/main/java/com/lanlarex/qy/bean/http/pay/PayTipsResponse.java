/*
 * Holds the notice reply: data wraps PayTipsData, which has an int isPopup flag and three strings,
 * pics, url and desc, that a caller reads to decide on and build the notice.
 */
package com.lanlarex.qy.bean.http.pay;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** /dialog/isOpenWebSite: whether the official top-up notice shows, with its picture and link. */
public class PayTipsResponse extends HttpBaseResponse {
    private PayTipsData data;

    public PayTipsData getData() {
        return data;
    }

    public void setData(PayTipsData data) {
        this.data = data;
    }

    public static class PayTipsData {
        /**
         * This flag is an int rather than a boolean. It is 0 when never set, and the meaning of
         * its values is left to callers.
         */
        private int isPopup;
        private String pics;
        private String url;
        private String desc;

        public int getIsPopup() {
            return isPopup;
        }

        public void setIsPopup(int isPopup) {
            this.isPopup = isPopup;
        }

        public String getPics() {
            return pics;
        }

        public void setPics(String pics) {
            this.pics = pics;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
