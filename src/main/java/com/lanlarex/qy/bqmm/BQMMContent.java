/*
 * A serializable message payload: an int type, a content string, and an image id with a width and
 * height that apply only to image content. The no-argument constructor leaves every field at its
 * default for a parser or setters to fill, while the two-argument one sets only type and content.
 */
package com.lanlarex.qy.bqmm;

import java.io.Serializable;

/** The content of an emoji-store message: type 1 a sticker code, else an image (id, size); or plain text. */
public class BQMMContent implements Serializable {
    private int type;
    private String content;
    private String imageId;
    private int width;
    private int height;

    public BQMMContent() {
    }

    public BQMMContent(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
