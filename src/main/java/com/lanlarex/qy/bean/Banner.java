package com.lanlarex.qy.bean;

import java.io.Serializable;

/** A banner / tab entry: picture, title, and what a tap opens (type + value). */
public class Banner implements Serializable {
    public String imgUrl;
    public String title;
    public int type;
    public String value;
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
