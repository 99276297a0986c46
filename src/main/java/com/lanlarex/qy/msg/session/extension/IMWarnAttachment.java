/*
 * Carries a chat warning's message, optional link and title as three string keys of the JSON data.
 * The shown subclasses only change the attachment type, so they share this format.
 */
package com.lanlarex.qy.msg.session.extension;

import com.alibaba.fastjson.JSONObject;

/** A warning shown in the chat (rules, fraud, payment...): a message and an optional link. */
public class IMWarnAttachment extends CustomAttachment {
    private String msg;
    private String url;
    private String title;

    public IMWarnAttachment() {
        super(CustomAttachmentType.WARN);
    }

    /**
     * The tips, pay and words warnings use this to set their own type.
     */
    protected IMWarnAttachment(int type) {
        super(type);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing key leaves its field null; url has no setter, so only parsing fills it.
        msg = data.getString("msg");
        url = data.getString("url");
        title = data.getString("title");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("msg", msg);
        data.put("url", url);
        data.put("title", title);
        return data;
    }
}
