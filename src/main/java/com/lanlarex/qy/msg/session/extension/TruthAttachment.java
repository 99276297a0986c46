package com.lanlarex.qy.msg.session.extension;

import com.alibaba.fastjson.JSONObject;

/** An invitation to play "truth": the text of the request and whether the peer accepted it. */
public class TruthAttachment extends CustomAttachment {
    private String content;
    private int status;

    public TruthAttachment() {
        super(CustomAttachmentType.TRUTH);
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.getString("content");
        status = data.getIntValue("status");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("content", content);
        data.put("status", status);
        return data;
    }
}
