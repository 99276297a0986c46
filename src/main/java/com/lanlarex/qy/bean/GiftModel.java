package com.lanlarex.qy.bean;

/** A gift of the catalogue: picture, static image URL and animation (SVGA/WebP) URL. */
public class GiftModel {
    public int giftid;
    public String name;
    public int price;
    public String giftPic;
    public String giftUrl;
    public String animationUrl;

    public int getGiftid() { return giftid; }

    public String getName() { return name; }

    public int getPrice() { return price; }

    public String getGiftPic() { return giftPic; }

    public String getGiftUrl() { return giftUrl; }

    public String getAnimationUrl() { return animationUrl; }
}
