package com.lanlarex.qy.common.constant;

/** Shared constant sets. */
public final class AppConstants {
    private AppConstants() {
    }

    /** Real-person verification state as the server encodes it. */
    public enum RealPersonVerify {
        NOT(0), YES(1);

        private final int value;

        RealPersonVerify(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Where a profile visit or call came from (sent with tracking events). */
    public enum UserInfoTrackingType {
        RECOMMEND("recommend"), VIDEOBTN("videobtn"), FEEDVIDEOBTN("feedvideobtn");

        private final String value;

        UserInfoTrackingType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
