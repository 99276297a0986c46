package com.lanlarex.qy.bean.pay;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** The server's answer to a verified purchase: what was credited. */
public class PayData extends HttpBaseResponse {
    private PayInfo data;

    public PayInfo getData() {
        return data;
    }

    public void setData(PayInfo data) {
        this.data = data;
    }

    public static class PayInfo {
        private String coin;
        private String product_id;
        /** The VIP line the me tab shows (as the sign-in sends it); empty when the account is not a VIP. */
        private String vip_show;

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getVip_show() {
            return vip_show;
        }
    }
}
