/*
 * Carries an income summary read through getData(). It holds an int yuan, a unit string, today,
 * yesterday and month values in three forms, and a daily task text with its URL.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** Reply of /user/mycash: the income summary of the "me" tab for female users. */
public class MyCashResponse extends HttpBaseResponse {
    private MyCash data;

    public MyCash getData() {
        return data;
    }

    /**
     * MyCash has only getters, so in this code its fields are read but never assigned.
     */
    public static class MyCash {
        /**
         * yuan is the only int; every other amount is a String, so a caller doing arithmetic must
         * parse them and handle null.
         */
        private int yuan;
        private String unit;
        private String today;
        private String yesterday;
        private String month;
        /**
         * The _bean and _gold fields repeat the today, yesterday and month split of the plain
         * fields; each is stored on its own, and none is computed from another.
         */
        private String today_bean;
        private String yesterday_bean;
        private String month_bean;
        private String today_gold;
        private String yesterday_gold;
        private String month_gold;
        private String daily_task;
        private String daily_task_url;

        public int getYuan() {
            return yuan;
        }

        public String getUnit() {
            return unit;
        }

        public String getToday() {
            return today;
        }

        public String getYesterday() {
            return yesterday;
        }

        public String getMonth() {
            return month;
        }

        public String getToday_bean() {
            return today_bean;
        }

        public String getYesterday_bean() {
            return yesterday_bean;
        }

        public String getMonth_bean() {
            return month_bean;
        }

        public String getToday_gold() {
            return today_gold;
        }

        public String getYesterday_gold() {
            return yesterday_gold;
        }

        public String getMonth_gold() {
            return month_gold;
        }

        public String getDaily_task() {
            return daily_task;
        }

        public String getDaily_task_url() {
            return daily_task_url;
        }

    }
}
