/*
 * Models the result of a check reply as public fields with matching getters and setters. The
 * explicit no-argument constructor adds nothing beyond the field defaults.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;

/** Answer of /social/im/checkImTimeExpired and the call checks: data is the call (room id, price, coins). */
public class ImCheckResponse extends HttpBaseResponse {
    /**
     * data is public and null until assigned, so callers should check it before reading any
     * ImCheck field.
     */
    public ImCheck data;
    public ImCheck getData() { return data; }
    public void setData(ImCheck data) { this.data = data; }
    public ImCheckResponse() {
    }

    public static class ImCheck implements Serializable {
        /**
         * illegal, income, price and _mycoin are ints that read 0 when unset; price_txt carries
         * the price as text, kept separately from the numeric price.
         */
        public int illegal;
        public int income;
        public int price;
        public String price_txt;
        public String rt_id;
        /**
         * Fields that start with an underscore keep that underscore in their accessor names, as in
         * get_hangup_msg and set_mycoin.
         */
        public String _hangup_msg;
        public int _mycoin;
        public int getIllegal() { return illegal; }
        public void setIllegal(int illegal) { this.illegal = illegal; }
        public int getIncome() { return income; }
        public void setIncome(int income) { this.income = income; }
        public int getPrice() { return price; }
        public void setPrice(int price) { this.price = price; }
        public String getPrice_txt() { return price_txt; }
        public void setPrice_txt(String price_txt) { this.price_txt = price_txt; }
        public String getRt_id() { return rt_id; }
        public void setRt_id(String rt_id) { this.rt_id = rt_id; }
        public String get_hangup_msg() { return _hangup_msg; }
        public void set_hangup_msg(String _hangup_msg) { this._hangup_msg = _hangup_msg; }
        public int get_mycoin() { return _mycoin; }
        public void set_mycoin(int _mycoin) { this._mycoin = _mycoin; }
    }
}
