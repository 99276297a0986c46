/*
 * Plain mutable holder with getters and setters and no logic; unset ints read 0 and unset Strings
 * read null. It is not Serializable, unlike most beans in this package, so it cannot go through
 * Java object serialization.
 */
package com.lanlarex.qy.bean;

/** One queued big-gift animation: the gift, its effect kind, images and number-effect file. */
public class GiftInfo {
    private int giftId;
    /**
     * effect is an int with no constants defined here, and it reads 0 until set.
     */
    private int effect;
    private String giftUrl;
    /**
     * svgaurl is stored apart from giftUrl, so one entry can carry two different addresses.
     */
    private String svgaurl;
    private String fromAppface;
    private String toAppface;
    private String giftNumJsonFileName;

    public int getGiftId() { return giftId; }

    public void setGiftId(int giftId) { this.giftId = giftId; }

    public int getEffect() { return effect; }

    public void setEffect(int effect) { this.effect = effect; }

    public String getGiftUrl() { return giftUrl; }

    public void setGiftUrl(String giftUrl) { this.giftUrl = giftUrl; }

    public String getSvgaurl() { return svgaurl; }

    public void setSvgaurl(String svgaurl) { this.svgaurl = svgaurl; }

    public String getFromAppface() { return fromAppface; }

    public void setFromAppface(String fromAppface) { this.fromAppface = fromAppface; }

    public String getToAppface() { return toAppface; }

    public void setToAppface(String toAppface) { this.toAppface = toAppface; }

    public String getGiftNumJsonFileName() { return giftNumJsonFileName; }

    public void setGiftNumJsonFileName(String giftNumJsonFileName) { this.giftNumJsonFileName = giftNumJsonFileName; }
}
