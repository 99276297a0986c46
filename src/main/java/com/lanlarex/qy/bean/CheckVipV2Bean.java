package com.lanlarex.qy.bean;

import java.io.Serializable;

/** The VIP reminder: whether to remind (1 = yes), its message and button text. */
public class CheckVipV2Bean implements Serializable {
    public int isRemind;
    public String btn;
    public String msg;
    public int isRemind() { return isRemind; }
    public void setIsRemind(int isRemind) { this.isRemind = isRemind; }
    public String getBtn() { return btn; }
    public void setBtn(String btn) { this.btn = btn; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
