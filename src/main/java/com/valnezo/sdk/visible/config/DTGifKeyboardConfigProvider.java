package com.valnezo.sdk.visible.config;

/** Host settings of the GIF keyboard. */
public interface DTGifKeyboardConfigProvider {
    /** GIFs asked per page. */
    int getPageSize();

    /** Whether searches may include associated (promoted) results. */
    boolean isAssociationEnabled();
}
