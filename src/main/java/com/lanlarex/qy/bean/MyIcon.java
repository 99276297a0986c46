package com.lanlarex.qy.bean;

import android.content.Intent;

/**
 * One entry of the "me" tab list. Entries from the "my_icon" config carry an icon URL and a
 * route (uri_type, uri_param); entries built in code carry a drawable resId and an Intent.
 */
public class MyIcon {
    private String title;
    private String sub_title;
    private String icon;
    private String uri_type;
    private String uri_param;
    private transient int resId;
    private transient Intent intent;
    private transient String tips;
    private transient boolean showPoint;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSub_title() { return sub_title; }
    public String getIcon() { return icon; }
    public String getUri_type() { return uri_type; }
    public String getUri_param() { return uri_param; }
    public int getResId() { return resId; }
    public void setResId(int resId) { this.resId = resId; }
    public Intent getIntent() { return intent; }
    public void setIntent(Intent intent) { this.intent = intent; }
    public String getTips() { return tips; }
    public void setTips(String tips) { this.tips = tips; }
    public boolean isShowPoint() { return showPoint; }
    public void setShowPoint(boolean showPoint) { this.showPoint = showPoint; }
}
