package com.lanlarex.qy.msg.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanlarex.qy.bqmm.BQMMContent;

/** A big sticker (or a text with stickers) from the emoji store. */
public class BQMMValneZoAttachment extends CustomAttachment {
    private BQMMContent bqmmContent;

    public BQMMValneZoAttachment() {
        super(CustomAttachmentType.BQMM);
    }

    protected BQMMValneZoAttachment(int type) {
        super(type);
    }

    public BQMMContent getBQMMContent() {
        return bqmmContent;
    }

    public void setBQMMContent(BQMMContent content) {
        this.bqmmContent = content;
    }

    @Override
    protected void parseData(JSONObject data) {
        JSONObject c = data.getJSONObject("bqmm");
        bqmmContent = c == null ? null : JSON.toJavaObject(c, BQMMContent.class);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        if (bqmmContent != null) {
            data.put("bqmm", JSON.toJSON(bqmmContent));
        }
        return data;
    }
}
