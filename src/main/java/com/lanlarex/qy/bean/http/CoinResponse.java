/*
 * Response wrapper whose data holds the wallet: a double rate, a word string, three int amounts
 * (bean, coin, gold) and an isHideSilver setting. Fields are public with matching accessors.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;

/** Answer of /user/wallet: the wallet. */
public class CoinResponse extends HttpBaseResponse {
    public Coin data;
    public Coin getData() { return data; }
    public void setData(Coin data) { this.data = data; }

    public static class Coin implements Serializable {
        /**
         * rate is a double, so amounts derived from it, such as coin * rate, can have fractions
         * and need rounding before they are shown as whole numbers.
         */
        public double rate;
        public String word;
        public int bean;
        public int coin;
        public int gold;
        /**
         * isHideSilver is a String, so it is tested by text rather than as a boolean.
         */
        public String isHideSilver;
        public double getRate() { return rate; }
        public void setRate(double rate) { this.rate = rate; }
        public String getWord() { return word; }
        public void setWord(String word) { this.word = word; }
        public int getBean() { return bean; }
        public void setBean(int bean) { this.bean = bean; }
        public int getCoin() { return coin; }
        public void setCoin(int coin) { this.coin = coin; }
        public int getGold() { return gold; }
        public void setGold(int gold) { this.gold = gold; }
        public String getIsHideSilver() { return isHideSilver; }
        public void setIsHideSilver(String isHideSilver) { this.isHideSilver = isHideSilver; }
    }
}
