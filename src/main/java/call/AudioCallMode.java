package call;

/**
 * Call settings the server hands out (init config, bonus and price answers), kept for the
 * session: audio-only / video-only mode, the call prices and texts, the free-video coupons and
 * whether silver coins are hidden. Values are kept as the server sent them (as text).
 */
public final class AudioCallMode {
    private static volatile boolean audioOnly;
    private static volatile boolean onlyVideo;
    private static volatile String hideSilver = "";
    private static volatile String videoCouponNum = "";
    private static volatile String btnCouponMsg = "";
    private static volatile String couponDes = "";
    private static volatile String video = "";
    private static volatile String voice = "";
    private static volatile String chatPrompt = "";
    private static volatile String chatFreeTwo = "";
    private static volatile String vipType = "";
    private static volatile int videoSecond;

    private AudioCallMode() {
    }

    private static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    public static boolean isAudioOnly() { return audioOnly; }
    public static boolean isAudioMode() { return audioOnly; }
    public static void setAudioOnly(boolean b) { audioOnly = b; }
    public static boolean isOnlyVideo() { return onlyVideo; }
    public static void setOnlyVideo(boolean b) { onlyVideo = b; }

    public static String getHideSilver() { return hideSilver; }
    public static void setHideSilver(Object v) { hideSilver = text(v); }
    public static String getVideoCouponNum() { return videoCouponNum; }
    public static void setVideoCouponNum(String v) { videoCouponNum = text(v); }
    public static String getBtnCouponMsg() { return btnCouponMsg; }
    public static void setBtnCouponMsg(Object v) { btnCouponMsg = text(v); }
    public static String getCouponDes() { return couponDes; }
    public static void setCouponDes(Object v) { couponDes = text(v); }
    public static String getVideo() { return video; }
    public static void setVideo(Object v) { video = text(v); }
    public static String getVoice() { return voice; }
    public static void setVoice(Object v) { voice = text(v); }
    public static String getChatPrompt() { return chatPrompt; }
    public static void setChatPrompt(Object v) { chatPrompt = text(v); }
    public static String getChatFreeTwo() { return chatFreeTwo; }
    public static void setChatFreeTwo(Object v) { chatFreeTwo = text(v); }
    public static String getVipType() { return vipType; }
    public static void setVipType(Object v) { vipType = text(v); }

    /** Free seconds of a video call (from the price config). */
    public static void setVideoSecond(Object v) {
        try {
            videoSecond = (int) Double.parseDouble(text(v).trim());
        } catch (NumberFormatException e) {
            videoSecond = 0;
        }
    }

    public static int getVideoSecond() { return videoSecond; }

    /** Seconds a call counts down: the free video seconds. */
    public static int getCountdownSeconds() { return videoSecond; }
}
