package com.lanlarex.qy.bean.http.my;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** Reply of the /account/update_* calls; data echoes what was stored. */
public class UpdateNameResponse extends HttpBaseResponse {
    private Object data;

    public Object getData() {
        return data;
    }
}
