package com.lanlarex.qy.bean.pay;

import java.io.Serializable;

/** One item inside a gift package: its picture and text. */
public class PayPkgDetail implements Serializable {
    private String pic;
    private String info;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
