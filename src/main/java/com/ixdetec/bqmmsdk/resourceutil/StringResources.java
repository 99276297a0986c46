/*
 * Supplies the SDK's UI texts, in Chinese when the default locale's language is "zh" and in
 * English otherwise. They are held as instance fields on the shared current object and as
 * constants in Text.
 */
package com.ixdetec.bqmmsdk.resourceutil;

import java.util.Locale;

/** Texts of the emoji SDK, Chinese or English after the device language. */
public class StringResources {
    /**
     * Read once at class load, so a later locale change keeps the earlier language until the
     * process restarts.
     */
    private static final boolean ZH = "zh".equals(Locale.getDefault().getLanguage());

    public static final StringResources current = new StringResources();

    public final String networkErrorText = ZH ? "网络不给力，请重试" : "Network error, please retry";
    public final String reloadButtonText = ZH ? "重新加载" : "Reload";

    public static final class Text {
        /**
         * Reading ZH here first initializes the outer class, so Text always sees the decided
         * language.
         */
        public static final String download = ZH ? "下载" : "Download";
        public static final String downloaded = ZH ? "已下载" : "Downloaded";
        public static final String downloading = ZH ? "下载中" : "Downloading";
        public static final String progressComplete = ZH ? "完成" : "Done";
        public static final String sortHint = ZH ? "拖动表情包调整顺序" : "Drag the packages to reorder them";
        public static final String emptyHint = ZH ? "还没有下载表情包" : "No sticker packages downloaded yet";

        private Text() {
        }
    }
}
