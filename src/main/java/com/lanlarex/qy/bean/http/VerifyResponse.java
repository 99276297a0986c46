/*
 * Wraps a Verify bean under data with two public integer fields, realpersoncomplete and
 * realpersonverify, each also reachable through a getter and setter.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;

/** Answer of /v1-1/user/realPersonVerify. */
public class VerifyResponse extends HttpBaseResponse {
    public Verify data;
    public Verify getData() { return data; }
    public void setData(Verify data) { this.data = data; }

    public static class Verify implements Serializable {
        /**
         * The same pair of fields as UpdateIntroResponse.IntroData, which, unlike Verify, is not
         * Serializable and has no setters.
         */
        public int realpersoncomplete;
        public int realpersonverify;
        public int getRealpersoncomplete() { return realpersoncomplete; }
        public void setRealpersoncomplete(int realpersoncomplete) { this.realpersoncomplete = realpersoncomplete; }
        public int getRealpersonverify() { return realpersonverify; }
        public void setRealpersonverify(int realpersonverify) { this.realpersonverify = realpersonverify; }
    }
}
