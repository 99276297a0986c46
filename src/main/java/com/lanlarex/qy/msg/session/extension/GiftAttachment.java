/*
 * Holds a gift message's fields and converts them to and from a fastjson object with one key per
 * field, each key spelled like its field. parseData and packData must list the same keys, or a
 * field will not survive a round trip. The protected type constructor lets subclasses such as the
 * moment gift reuse all these fields under their own attachment type.
 */
package com.lanlarex.qy.msg.session.extension;

import com.alibaba.fastjson.JSONObject;

/** A gift sent in a chat or a call: which gift, how many, the lucky-gift win and the sender/receiver faces. */
public class GiftAttachment extends CustomAttachment {
    private String giftID;
    private String giftName;
    private int giftNum;
    private int winCoin;
    private int supergift;
    private String svgaurl;
    private int effect;
    private String fromAppFace;
    private String toAppFace;
    private String fromNickName;

    public GiftAttachment() {
        super(CustomAttachmentType.GIFT);
    }

    /**
     * Subclasses pass their own attachment type here and keep every gift field and key.
     */
    protected GiftAttachment(int type) {
        super(type);
    }

    /**
     * Built this way, winCoin, supergift, svgaurl and effect keep their defaults of 0 or null;
     * only a parsed attachment carries them.
     */
    public GiftAttachment(String giftID, String giftName, int giftNum, String fromNickName, String fromAppFace, String toAppFace) {
        this();
        this.giftID = giftID;
        this.giftName = giftName;
        this.giftNum = giftNum;
        this.fromNickName = fromNickName;
        this.fromAppFace = fromAppFace;
        this.toAppFace = toAppFace;
    }

    @Override
    protected void parseData(JSONObject data) {
        giftID = data.getString("giftID");
        giftName = data.getString("giftName");
        // fastjson's getIntValue gives 0 for a missing or null key, so absent counts read as zero;
        // getString gives null instead.
        giftNum = data.getIntValue("giftNum");
        winCoin = data.getIntValue("winCoin");
        supergift = data.getIntValue("supergift");
        svgaurl = data.getString("svgaurl");
        effect = data.getIntValue("effect");
        fromAppFace = data.getString("fromAppFace");
        toAppFace = data.getString("toAppFace");
        fromNickName = data.getString("fromNickName");
    }

    @Override
    protected JSONObject packData() {
        // A new object is made on each call; a subclass adds its own keys to the returned object
        // after calling this.
        JSONObject data = new JSONObject();
        data.put("giftID", giftID);
        data.put("giftName", giftName);
        data.put("giftNum", giftNum);
        data.put("winCoin", winCoin);
        data.put("supergift", supergift);
        data.put("svgaurl", svgaurl);
        data.put("effect", effect);
        data.put("fromAppFace", fromAppFace);
        data.put("toAppFace", toAppFace);
        data.put("fromNickName", fromNickName);
        return data;
    }

    public String getGiftID() {
        return giftID;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public int getWinCoin() {
        return winCoin;
    }

    public int getSupergift() {
        return supergift;
    }

    public String getSvgaurl() {
        return svgaurl;
    }

    public int getEffect() {
        return effect;
    }

    public String getFromAppFace() {
        return fromAppFace;
    }

    public String getToAppFace() {
        return toAppFace;
    }

    public String getFromNickName() {
        return fromNickName;
    }
}
