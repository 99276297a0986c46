/*
 * Holds the reply to order creation: data wraps PayCreate, whose charge_no string is the order
 * number. Both stay null unless set by parsing or by a setter.
 */
package com.lanlarex.qy.bean.http.pay;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** /pay/create: the server order number for the purchase about to start. */
public class PayCreateResponse extends HttpBaseResponse {
    private PayCreate data;

    public PayCreate getData() {
        return data;
    }

    public void setData(PayCreate data) {
        this.data = data;
    }

    public static class PayCreate {
        private String charge_no;

        public String getCharge_no() {
            return charge_no;
        }

        public void setCharge_no(String charge_no) {
            this.charge_no = charge_no;
        }
    }
}
