/*
 * Adds the moment a gift was sent on to the gift fields. The moment travels in the same JSON data
 * object under the key "dynamic", next to the gift keys the parent writes.
 */
package com.lanlarex.qy.msg.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanlarex.qy.bean.dynamic.Dynamic;

/** A gift sent on a moment: a gift plus the moment it was sent on. */
public class DynamicGiftAttachment extends GiftAttachment {
    private Dynamic dynamic;

    public DynamicGiftAttachment() {
        super(CustomAttachmentType.DYNAMIC_GIFT);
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
        // A missing "dynamic" key leaves the moment null rather than failing, and packData then
        // leaves the key out.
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
