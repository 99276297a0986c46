package com.lanlarex.qy.bean.http.pay;

/** The Google Pay notice stored as JSON: its text, button text and top-up link. */
public class PayMsg {
    private String msg;
    private String btnText;
    private String link;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
