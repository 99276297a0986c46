/*
 * Extends HttpBaseResponse with a data field that nests a serializable RechargeData record of
 * three integer counters. Each counter has a plain getter and setter, and so does data.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;

/** Answer after a recharge: the new coins and levels. */
public class RechargeSuccessResponse extends HttpBaseResponse {
    /**
     * Reachable both directly, since it is public, and through getData and setData; it stays null
     * until something assigns it.
     */
    public RechargeData data;
    public RechargeData getData() { return data; }
    public void setData(RechargeData data) { this.data = data; }

    public static class RechargeData implements Serializable {
        public int _mycoin;
        public int wealthLevel;
        public int charmLevel;
        public int get_mycoin() { return _mycoin; }
        public void set_mycoin(int _mycoin) { this._mycoin = _mycoin; }
        public int getWealthLevel() { return wealthLevel; }
        public void setWealthLevel(int wealthLevel) { this.wealthLevel = wealthLevel; }
        public int getCharmLevel() { return charmLevel; }
        public void setCharmLevel(int charmLevel) { this.charmLevel = charmLevel; }
    }
}
