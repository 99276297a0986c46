package com.lanlarex.qy.utils.room.bean;

/** One coloured run of a rich text line: its kind ("text"), its content and its colour (#rrggbb). */
public class RichMessage {
    private String type;
    private String content;
    private String color;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
