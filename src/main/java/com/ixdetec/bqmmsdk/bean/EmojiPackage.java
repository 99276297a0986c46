/*
 * Bean for one store package. Its stickers may be absent: emojis stays null until queryPackage or
 * a store lookup fills it, and DownloadManager fetches the list when it is null or empty. The
 * download state is kept as text. It starts as "0", and DownloadManager.finish sets it to "1" on
 * success. Packages read back from the database are always marked "1".
 */
package com.ixdetec.bqmmsdk.bean;

import java.io.Serializable;
import java.util.List;

/** A sticker package of the store, with its author and download state. */
public class EmojiPackage implements Serializable {
    /** Answer of a lookup of one package. */
    public interface FindOneCallback {
        /**
         * DownloadManager uses this callback for the store lookup of a package that has no sticker
         * list.
         */
        void onSuccess(EmojiPackage emojiPackage);

        void onFailure(String message);
    }

    private String guid;
    private String name;
    private String cover;
    private String intro;
    private String authorGUID;
    private String authorName;
    private String authorIcon;
    private String authorDescription;
    /**
     * Only the exact text "1" counts as downloaded; any other value, including null, reads as not
     * downloaded.
     */
    private String downstate = "0";
    /**
     * May be null; callers check for null before iterating.
     */
    private List<Emoji> emojis;

    public EmojiPackage() {
    }

    /**
     * Used by EmojiDatabase.queryPackages, which then sets the remaining fields.
     */
    public EmojiPackage(String guid, String name) {
        this.guid = guid;
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAuthorGUID() {
        return authorGUID;
    }

    public void setAuthorGUID(String authorGUID) {
        this.authorGUID = authorGUID;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }

    public String getAuthorDescription() {
        return authorDescription;
    }

    public void setAuthorDescription(String authorDescription) {
        this.authorDescription = authorDescription;
    }

    public String getDownstate() {
        return downstate;
    }

    public void setDownstate(String downstate) {
        this.downstate = downstate;
    }

    /** Downloaded already ("1"). */
    public boolean isIshaddown() {
        // Compares with "1".equals, so a null downstate gives false instead of throwing.
        return "1".equals(downstate);
    }

    public List<Emoji> getEmojis() {
        return emojis;
    }

    public void setEmojis(List<Emoji> emojis) {
        this.emojis = emojis;
    }
}
