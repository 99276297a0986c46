/*
 * Wraps a list of wallet record rows under data. Every field is private and read only through
 * getters, since no setters exist. Each row keeps its text message, two time strings and three
 * integer amounts, next to an integer coin_type.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

/** Reply of /user/wallet_record and /user/totalcash. coin_type 1 coin, 2 bean, 3 gold. */
public class RecordDetailsResponse extends HttpBaseResponse {
    private List<RecordDetails> data;

    public List<RecordDetails> getData() {
        return data;
    }

    public static class RecordDetails {
        private String msg;
        private String timeline;
        private String ymd;
        private int coin;
        /**
         * Code for which amount applies, using 1, 2 or 3 per the class comment; other values are
         * not rejected here.
         */
        private int coin_type;
        private int bean;
        private int gold;

        public String getMsg() {
            return msg;
        }

        public String getTimeline() {
            return timeline;
        }

        public String getYmd() {
            return ymd;
        }

        public int getCoin() {
            return coin;
        }

        public int getCoin_type() {
            return coin_type;
        }

        public int getBean() {
            return bean;
        }

        public int getGold() {
            return gold;
        }

    }
}
