/*
 * Models withdrawal records read as getData().getList(). Each PresentDetail has a datetime, a
 * money string, a mode and an int state, and none of the types has setters.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

/** Reply of /account/convert_list: withdrawal records. state 0 processing, 1 done, 2 refused. */
public class PresentDetailResponse extends HttpBaseResponse {
    private PresentDetailData data;

    public PresentDetailData getData() {
        return data;
    }

    public static class PresentDetailData {
        private List<PresentDetail> list;

        public List<PresentDetail> getList() {
            return list;
        }
    }

    public static class PresentDetail {
        private String datetime;
        /**
         * money is a String, so any sum or comparison needs parsing first.
         */
        private String money;
        private String mode;
        /**
         * state is a plain int, so an entry without it reads 0, the same value the class comment
         * gives for processing.
         */
        private int state;

        public String getDatetime() {
            return datetime;
        }

        public String getMoney() {
            return money;
        }

        public String getMode() {
            return mode;
        }

        public int getState() {
            return state;
        }

    }
}
