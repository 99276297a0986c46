/*
 * Wraps the wheel lottery data in the shared response envelope; data stays null until set.
 */
package com.lanlarex.qy.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.qy.viso.live.bean.LiveWheellotteryListBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Answer of /social/DailyLottery/getList: the wheel's prizes and the rules page. */
public class LiveWheellotteryDataBean extends HttpBaseResponse {
    private LotteryData data;

    public LotteryData getData() { return data; }

    public void setData(LotteryData data) { this.data = data; }

    public static class LotteryData implements Serializable {
        /**
         * Starts as an empty list, so getPrizeList is non-null unless null is set explicitly or
         * written over it during deserialization.
         */
        private List<LiveWheellotteryListBean> prizeList = new ArrayList<>();
        /**
         * ruleH5 has no default and reads null until set.
         */
        private String ruleH5;

        public List<LiveWheellotteryListBean> getPrizeList() { return prizeList; }

        public void setPrizeList(List<LiveWheellotteryListBean> prizeList) { this.prizeList = prizeList; }

        public String getRuleH5() { return ruleH5; }

        public void setRuleH5(String ruleH5) { this.ruleH5 = ruleH5; }
    }
}
