package com.lanlarex.qy.bean.pay;

/** A coin pack of the price list: reference_name is its shown name (e.g. the coin amount). */
public class Pay extends PayBase {
    private String reference_name;
    private String tips;

    public String getReference_name() {
        return reference_name;
    }

    public void setReference_name(String reference_name) {
        this.reference_name = reference_name;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
