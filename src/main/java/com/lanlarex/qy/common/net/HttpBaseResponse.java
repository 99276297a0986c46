package com.lanlarex.qy.common.net;

import java.io.Serializable;

/**
 * The envelope every backend answer carries: result (1 = success), msg, and an optional code.
 * Response beans extend it and add their own data fields.
 */
public class HttpBaseResponse implements Serializable {
    public int result;
    public String msg;
    public int code;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return result == 1;
    }
}
