/*
 * Carries chat settings toward one user as seven int flags in ImSettings, reached through the
 * public data field or getData().
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;

/** Answer of /social/im/setting: the chat settings with one user. */
public class ImSettingsResponse extends HttpBaseResponse {
    public ImSettings data;
    public ImSettings getData() { return data; }
    public void setData(ImSettings data) { this.data = data; }

    /**
     * ImSettings is Serializable and holds only ints, so it can be serialized without the outer
     * response.
     */
    public static class ImSettings implements Serializable {
        /**
         * Every setting is a plain int rather than a boolean, so an unset field reads 0, and any
         * value the reply sends, not just 0 or 1, is kept as it is.
         */
        public int isVideoTranslate;
        public int isfollow;
        public int isnopush;
        public int isfeed;
        public int istranslate;
        public int isblack;
        public int isup;
        public int getIsVideoTranslate() { return isVideoTranslate; }
        public void setIsVideoTranslate(int isVideoTranslate) { this.isVideoTranslate = isVideoTranslate; }
        public int getIsfollow() { return isfollow; }
        public void setIsfollow(int isfollow) { this.isfollow = isfollow; }
        public int getIsnopush() { return isnopush; }
        public void setIsnopush(int isnopush) { this.isnopush = isnopush; }
        public int getIsfeed() { return isfeed; }
        public void setIsfeed(int isfeed) { this.isfeed = isfeed; }
        public int getIstranslate() { return istranslate; }
        public void setIstranslate(int istranslate) { this.istranslate = istranslate; }
        public int getIsblack() { return isblack; }
        public void setIsblack(int isblack) { this.isblack = isblack; }
        public int getIsup() { return isup; }
        public void setIsup(int isup) { this.isup = isup; }
    }
}
