/*
 * Parses one image entry from JSON into one of two shapes chosen by image_type. Type 2 holds only
 * a nested promotion image, with every plain image field set to null or -1, while any other type
 * reads the image fields directly. getSize then reports dimensions from whichever shape was
 * filled.
 */
package com.valnezo.promotion;

import com.valnezo.sdk.core.entity.EmojiPackage2;
import com.valnezo.sdk.model.ImageSizeSource;
import com.valnezo.sdk.util.JsonReader;

import org.json.JSONObject;

/**
 * An image definition.
 *
 */
public class ImageInfo implements ImageSizeSource {
    public final String guid;
    public final String text;
    public final String thumb;
    public final String gifThumb;
    public final String main;
    public final int width;
    public final int height;
    public final String md5;
    public final int classify;
    public final String isAnimated;
    public final long fileSize;

    /**
     * Image type; type 2 carries promotion image info instead of image data.
     */
    public final int imageType;
    public final PromotionImage promotionImageInfo;
    public final EmojiPackage2 promotionInfo;

    public ImageInfo(JSONObject json) {
        JsonReader jr = new JsonReader(json);

        // A missing image_type gives 0, which means a plain image with no promotion info.
        imageType = jr.optInt("image_type", 0);

        if (imageType == 2) {
            guid = null;
            text = null;
            thumb = null;
            gifThumb = null;
            main = null;
            width = -1;
            height = -1;
            md5 = null;
            classify = -1;
            isAnimated = null;
            fileSize = -1;

            promotionImageInfo = jr.getObject("promotion_image_info", PromotionImage.CREATOR);
        } else {
            guid = jr.getString("guid");
            text = jr.getString("text");
            thumb = jr.optString("thumb", null);
            gifThumb = jr.optString("gif_thumb", null);
            main = jr.getString("main");
            // Width and height default to 200 when absent.
            width = jr.optInt("width", 200);
            height = jr.optInt("height", 200);
            md5 = jr.getString("md5");
            classify = jr.optInt("classify", -1);
            isAnimated = jr.getString("is_animated");
            fileSize = jr.optLong("fsize", -1L);

            promotionImageInfo = null;
        }

        // Only types other than 0 and 3 carry promotion info, so type 2, for example, sets both
        // promotionImageInfo and promotionInfo.
        if (imageType != 0 && imageType != 3) {
            promotionInfo = jr.getObject("promotion_info", EmojiPackage2.CREATOR);
        } else {
            promotionInfo = null;
        }
    }

    @Override
    public void getSize(int[] wh) {
        // Writes the width to wh[0] and the height to wh[1]. An array whose length isn't 2 is left
        // untouched, and a type 2 entry without image info reports 0 by 0.
        if (wh != null && wh.length == 2) {
            if (imageType != 2) {
                wh[0] = width;
                wh[1] = height;
            } else if (promotionImageInfo != null) {
                wh[0] = promotionImageInfo.width;
                wh[1] = promotionImageInfo.height;
            } else {
                wh[0] = 0;
                wh[1] = 0;
            }
        }
    }
}
