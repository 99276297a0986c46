/*
 * Holds one avatar frame as read from the server reply, every field kept as a string with plain
 * getters and setters and no checks; AvatarFrameListAdapter shows its img, name and expire.
 */
package com.lanlarex.qy.me.bean;

/** One avatar frame of /u/bag/getHeadByUid; is_use "1" marks the frame in use. */
public class AvatarFrameListBean {
    private String sub_type;
    private String name;
    private String img;
    private String is_use;
    /**
     * May be null; the adapter then shows an empty expiry text.
     */
    private String expire;

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIs_use() {
        return is_use;
    }

    public void setIs_use(String is_use) {
        this.is_use = is_use;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

}
