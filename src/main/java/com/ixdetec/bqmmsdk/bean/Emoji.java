/*
 * Plain Serializable bean with getters and setters only. EmojiDatabase fills it from a row and
 * writes it back column by column. DownloadManager sets packageId when it is null and passes each
 * sticker to the image fetcher.
 */
package com.ixdetec.bqmmsdk.bean;

import java.io.Serializable;

/** One sticker: code, text, image url and, once downloaded, its local file. */
public class Emoji implements Serializable {
    private String guid;
    private String emoCode;
    private String emoText;
    private String mainImage;
    /**
     * The field and accessor names are spelled this way and are used under these names by
     * EmojiDatabase.
     */
    private String thumbail;
    private String pathofImage;
    /**
     * Links the sticker to its package; EmojiDatabase looks up and deletes stickers by this value.
     */
    private String packageId;
    /**
     * Stored in the database as the integer 1 or 0.
     */
    private boolean gif;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEmoCode() {
        return emoCode;
    }

    public void setEmoCode(String emoCode) {
        this.emoCode = emoCode;
    }

    public String getEmoText() {
        return emoText;
    }

    public void setEmoText(String emoText) {
        this.emoText = emoText;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getThumbail() {
        return thumbail;
    }

    public void setThumbail(String thumbail) {
        this.thumbail = thumbail;
    }

    public String getPathofImage() {
        return pathofImage;
    }

    public void setPathofImage(String pathofImage) {
        this.pathofImage = pathofImage;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }
}
