package com.lanlarex.qy.msg.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanlarex.qy.bean.dynamic.Dynamic;

/** A comment (or like) on a moment, sent to the moment's author: the comment text plus the moment. */
public class DynamicCommentAttachment extends BQMMValneZoAttachment {
    private Dynamic dynamic;

    public DynamicCommentAttachment() {
        super(CustomAttachmentType.DYNAMIC_COMMENT);
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    public void setDynamic(Dynamic dynamic) {
        this.dynamic = dynamic;
    }

    @Override
    protected void parseData(JSONObject data) {
        super.parseData(data);
        JSONObject d = data.getJSONObject("dynamic");
        dynamic = d == null ? null : JSON.toJavaObject(d, Dynamic.class);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = super.packData();
        if (dynamic != null) {
            data.put("dynamic", JSON.toJSON(dynamic));
        }
        return data;
    }
}
