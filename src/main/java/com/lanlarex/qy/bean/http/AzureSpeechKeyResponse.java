/*
 * Response wrapper whose data carries what call translation needs to start: the provider name, two
 * key strings, the language, two int switches, a VIP boolean and three notice texts. Callers read
 * getData() and then pick the provider, key and notice text they need; this class only holds the
 * values and does no selection or checking.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/**
 * /open/getSubscriptionKey: the speech provider and its key for live call translation, the
 * language, whether translation is open and automatic, and the notice texts (HTML) for the host,
 * VIP and guest users.
 */
public class AzureSpeechKeyResponse extends HttpBaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * provider is a free string; nothing here checks it against a known set.
         */
        private String provider;
        private String key;
        /**
         * key and grokKey are separate fields; nothing here chooses between them, which is left to
         * whoever reads provider.
         */
        private String grokKey;
        private String lang;
        /**
         * isOpen and isAutoTran are ints, not booleans, so callers compare them against a value; a
         * missing field reads as 0.
         */
        private int isOpen;
        private int isAutoTran;
        private boolean isVip;
        private String host;
        private String vip;
        private String guest;

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getGrokKey() {
            return grokKey;
        }

        public void setGrokKey(String grokKey) {
            this.grokKey = grokKey;
        }

        public String getLang() {
            return lang;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }

        public int getIsAutoTran() {
            return isAutoTran;
        }

        public void setIsAutoTran(int isAutoTran) {
            this.isAutoTran = isAutoTran;
        }

        public boolean isVip() {
            return isVip;
        }

        public void setIsVip(boolean isVip) {
            this.isVip = isVip;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        /** The notice text for VIP users (JSON field "vip"; the flag is "isVip"). */
        public String getVip() {
            return vip;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public String getGuest() {
            return guest;
        }

        public void setGuest(String guest) {
            this.guest = guest;
        }
    }
}
