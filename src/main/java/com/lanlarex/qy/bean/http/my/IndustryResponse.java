/*
 * Holds the parsed industry list reply: data is a list of Industry entries, each with a numeric
 * trade_id and a name that are read only through getters.
 */
package com.lanlarex.qy.bean.http.my;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

/** Reply of /account/get_all_trade. onClick is the list's own selection state. */
public class IndustryResponse extends HttpBaseResponse {
    private List<Industry> data;

    public List<Industry> getData() {
        return data;
    }

    public static class Industry {
        private int trade_id;
        private String name;
        /**
         * This field is transient, so it is not part of the serialized form. It starts false on
         * each entry, and only setOnClick changes it.
         */
        private transient boolean onClick;

        public int getTrade_id() {
            return trade_id;
        }

        public String getName() {
            return name;
        }

        public boolean isOnClick() {
            return onClick;
        }

        public void setOnClick(boolean onClick) {
            this.onClick = onClick;
        }
    }
}
