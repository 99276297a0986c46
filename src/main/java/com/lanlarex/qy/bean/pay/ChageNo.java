package com.lanlarex.qy.bean.pay;

/** The server order number, sent back inside the purchase as its developer payload. */
public class ChageNo {
    private String charge_no;

    public String getCharge_no() {
        return charge_no;
    }

    public void setCharge_no(String charge_no) {
        this.charge_no = charge_no;
    }
}
