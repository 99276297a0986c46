/*
 * Holds a server notice's fields and maps each one to a JSON key of the same name: parseData reads
 * them and packData writes them back. tipsType selects the kind of notice and so which of the
 * other fields mean anything; the class itself does not check this. Numbers read through
 * getIntValue or getLongValue become 0 when absent, and strings become null. After parsing, only
 * tipsType, code, msg, tuid and rt_id can be changed, through setters.
 */
package com.lanlarex.qy.msg.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * A system notice pushed by the server inside an IM message; tipsType says what it is (call hang-up 203, mission
 * offers 218/219, rate the call 227, incoming call 234, dialogs 500-517...), the other fields carry its data.
 */
public class SystemTipsAttachment extends CustomAttachment {
    /**
     * The notice kind; it is 0 when the key is missing.
     */
    private int tipsType;
    private int code;
    private int codeExt;
    private String msg;
    private int id;
    private String uid;
    private String tuid;
    private String rt_id;
    private String rate_tag;
    private long time;
    /**
     * The JSON key keeps the capitalised spelling "AVChatType"; renaming the key string would stop
     * this value from being read.
     */
    private int AVChatType;
    private String from_type;
    private String appface;
    private String tappface;
    private String nickname;
    private String roomid;
    private String url;
    private String btn1;
    private String btn2;
    private int autoOpenFirstGame;

    public SystemTipsAttachment() {
        super(CustomAttachmentType.SYSTEM_TIPS);
    }

    @Override
    protected void parseData(JSONObject data) {
        tipsType = data.getIntValue("tipsType");
        code = data.getIntValue("code");
        codeExt = data.getIntValue("codeExt");
        msg = data.getString("msg");
        id = data.getIntValue("id");
        uid = data.getString("uid");
        tuid = data.getString("tuid");
        rt_id = data.getString("rt_id");
        rate_tag = data.getString("rate_tag");
        // Read as a long so that values beyond the int range are kept whole.
        time = data.getLongValue("time");
        AVChatType = data.getIntValue("AVChatType");
        from_type = data.getString("from_type");
        appface = data.getString("appface");
        tappface = data.getString("tappface");
        nickname = data.getString("nickname");
        roomid = data.getString("roomid");
        url = data.getString("url");
        btn1 = data.getString("btn1");
        btn2 = data.getString("btn2");
        // Any value other than 1, including 0 from a missing key, counts as not set in
        // shouldAutoOpenFirstGame.
        autoOpenFirstGame = data.getIntValue("autoOpenFirstGame");
    }

    @Override
    protected JSONObject packData() {
        // The key set here mirrors parseData. A field added to one must be added to the other, or
        // it is lost when the attachment is packed again.
        JSONObject data = new JSONObject();
        data.put("tipsType", tipsType);
        data.put("code", code);
        data.put("codeExt", codeExt);
        data.put("msg", msg);
        data.put("id", id);
        data.put("uid", uid);
        data.put("tuid", tuid);
        data.put("rt_id", rt_id);
        data.put("rate_tag", rate_tag);
        data.put("time", time);
        data.put("AVChatType", AVChatType);
        data.put("from_type", from_type);
        data.put("appface", appface);
        data.put("tappface", tappface);
        data.put("nickname", nickname);
        data.put("roomid", roomid);
        data.put("url", url);
        data.put("btn1", btn1);
        data.put("btn2", btn2);
        data.put("autoOpenFirstGame", autoOpenFirstGame);
        return data;
    }

    /** Tip 515: open the first game of the list at once (flag 1). */
    public boolean shouldAutoOpenFirstGame() {
        // For example, a flag of 1 gives true, while 0 or 2 gives false.
        return autoOpenFirstGame == 1;
    }

    public int getTipsType() {
        return tipsType;
    }

    public void setTipsType(int tipsType) {
        this.tipsType = tipsType;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCodeExt() {
        return codeExt;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getTuid() {
        return tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public String getRt_id() {
        return rt_id;
    }

    public void setRt_id(String rt_id) {
        this.rt_id = rt_id;
    }

    public String getRate_tag() {
        return rate_tag;
    }

    public long getTime() {
        return time;
    }

    public int getAVChatType() {
        return AVChatType;
    }

    public String getFrom_type() {
        return from_type;
    }

    public String getAppface() {
        return appface;
    }

    public String getTappface() {
        return tappface;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Both button texts are returned as parsed, and are null when the server sent no such key.
     */
    public String getBtn1() {
        return btn1;
    }

    public String getBtn2() {
        return btn2;
    }

}
