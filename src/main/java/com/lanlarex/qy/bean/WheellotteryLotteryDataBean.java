/*
 * Response wrapper for one lottery draw: data carries the winning index, two coupon fields and a
 * message.
 */
package com.lanlarex.qy.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** Answer of /social/DailyLottery/lottery: the won prize (1-based luckyIndex) and its coupon kind. */
public class WheellotteryLotteryDataBean extends HttpBaseResponse {
    private LotteryResult data;

    public LotteryResult getData() { return data; }

    public void setData(LotteryResult data) { this.data = data; }

    public static class LotteryResult {
        /**
         * Since luckyIndex is 1-based, a 0-based prize list needs luckyIndex - 1; for example,
         * luckyIndex 3 picks element 2.
         */
        private int luckyIndex;
        /**
         * isFreeCoupon and isMoneyCoupon are public and have no accessors, so they are read as
         * fields directly.
         */
        public int isFreeCoupon;
        public int isMoneyCoupon;
        private String msg;

        public int getLuckyIndex() { return luckyIndex; }

        public void setLuckyIndex(int luckyIndex) { this.luckyIndex = luckyIndex; }

        public String getMsg() { return msg; }

        public void setMsg(String msg) { this.msg = msg; }
    }
}
