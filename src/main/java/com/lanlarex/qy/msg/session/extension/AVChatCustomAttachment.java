package com.lanlarex.qy.msg.session.extension;

import com.alibaba.fastjson.JSONObject;

/** The record of a call in the chat: call type (3 audio, else video), the end code, a message and the call's rt_id. */
public class AVChatCustomAttachment extends CustomAttachment {
    private int callType;
    private int code;
    private String msg;
    private String rt_id;

    public AVChatCustomAttachment() {
        super(CustomAttachmentType.AVCHAT);
    }

    /** The call type: 3 for audio, any other value video. */
    @Override
    public int getType() {
        return callType;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getRt_id() {
        return rt_id;
    }

    @Override
    protected void parseData(JSONObject data) {
        callType = data.getIntValue("type");
        code = data.getIntValue("code");
        msg = data.getString("msg");
        rt_id = data.getString("rt_id");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("type", callType);
        data.put("code", code);
        data.put("msg", msg);
        data.put("rt_id", rt_id);
        return data;
    }
}
