/*
 * Exposes a nested IntroData with two integer real-person fields. Both are read-only, because the
 * fields are private and no setters exist.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** Reply of /account/update_intro; data carries the real-person state for result 45. */
public class UpdateIntroResponse extends HttpBaseResponse {
    private IntroData data;

    public IntroData getData() {
        return data;
    }

    public static class IntroData {
        /**
         * Both ints default to 0 when nothing assigns them.
         */
        private int realpersonverify;
        private int realpersoncomplete;

        public int getRealpersonverify() {
            return realpersonverify;
        }

        public int getRealpersoncomplete() {
            return realpersoncomplete;
        }
    }
}
