/*
 * Keeps the host's GIF keyboard config provider in a static field for the SDK to read.
 */
package com.valnezo.sdk;

import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;

/** Holds the host's GIF keyboard settings. */
public final class GifKeyboardManager {
    private static DTGifKeyboardConfigProvider config;

    private GifKeyboardManager() {
    }

    public static void setConfig(DTGifKeyboardConfigProvider provider) {
        config = provider;
    }

    public static DTGifKeyboardConfigProvider getConfig() {
        return config;
    }

    /**
     * The host's setting wins when a provider is set; otherwise the caller's fallback is used,
     * such as the quarter flag from SdkCore.loadItems.
     */
    static boolean associationEnabled(boolean fallback) {
        return config != null ? config.isAssociationEnabled() : fallback;
    }
}
