/*
 * Wraps a Wallet under data holding two integer balances, _mycoin and _mybean, each with a getter
 * and setter. Neither Wallet nor the response implements Serializable.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** /wallet/exchange: the coin and bean balances after the exchange. */
public class UserWalletResponse extends HttpBaseResponse {
    private Wallet data;

    public Wallet getData() {
        return data;
    }

    public void setData(Wallet data) {
        this.data = data;
    }

    public static class Wallet {
        /**
         * A plain int, so a balance above Integer.MAX_VALUE cannot be held.
         */
        private int _mycoin;
        private int _mybean;

        public int get_mycoin() {
            return _mycoin;
        }

        public void set_mycoin(int mycoin) {
            this._mycoin = mycoin;
        }

        public int get_mybean() {
            return _mybean;
        }

        public void set_mybean(int mybean) {
            this._mybean = mybean;
        }
    }
}
