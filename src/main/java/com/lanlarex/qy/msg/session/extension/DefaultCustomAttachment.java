package com.lanlarex.qy.msg.session.extension;

import com.alibaba.fastjson.JSONObject;

/** An attachment of a type this version does not know (push payloads such as 300 / 2003): its JSON is kept as it came. */
public class DefaultCustomAttachment extends CustomAttachment {
    private final JSONObject raw;
    private JSONObject data;

    public DefaultCustomAttachment(int type, JSONObject raw) {
        super(type);
        this.raw = raw;
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }

    @Override
    public String toJson(boolean send) {
        return raw != null ? raw.toJSONString() : super.toJson(send);
    }
}
