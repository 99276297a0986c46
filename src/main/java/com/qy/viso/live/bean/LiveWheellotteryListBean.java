package com.qy.viso.live.bean;

import java.io.Serializable;

/** One prize of the daily lottery wheel. */
public class LiveWheellotteryListBean implements Serializable {
    private int index;
    private String name;
    private String icon;
    private String color;

    public int getIndex() { return index; }

    public void setIndex(int index) { this.index = index; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getIcon() { return icon; }

    public void setIcon(String icon) { this.icon = icon; }

    public String getColor() { return color; }

    public void setColor(String color) { this.color = color; }
}
