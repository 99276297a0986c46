package com.valnezo.sdk.model;

/** Fills {width, height} of the image it describes. */
public interface ImageSizeSource {
    void getSize(int[] wh);
}
