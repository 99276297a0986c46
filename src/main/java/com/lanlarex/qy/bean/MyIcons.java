package com.lanlarex.qy.bean;

import java.util.List;

/** The "my_icon" config JSON: the entry lists for male ("boy") and female ("girl") users. */
public class MyIcons {
    private List<MyIcon> boy;
    private List<MyIcon> girl;

    public List<MyIcon> getBoy() {
        return boy;
    }

    public List<MyIcon> getGirl() {
        return girl;
    }
}
