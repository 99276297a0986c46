/*
 * Response for the person-verification calls: data holds the reason code, two image strings and an
 * optional Failure. getFailureAction turns the Failure's action string into the FailureAction
 * enum, so callers can switch over a fixed set of cases instead of raw strings.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.io.Serializable;

/** Reply of /v1-1/user/realPersonVerify and /v1-1/user/realPersonShow. */
public class AppfaceAuthResponse extends HttpBaseResponse {
    private AppfaceAuthData data;

    public AppfaceAuthData getData() {
        return data;
    }

    /** What the result screen offers after a failed check; chosen by failure.action. */
    public enum FailureAction {
        NONE, RETRY_RECORDING, MANUAL_REVIEW, RETRY_LATER
    }

    /**
     * Failure carries a message and the raw action string that getFailureAction reads; it has
     * getters only.
     */
    public static class Failure implements Serializable {
        private String message;
        private String action;

        public String getMessage() {
            return message;
        }

        public String getAction() {
            return action;
        }
    }

    /** reason: 1 verified, 2 submitted for manual review, other values failed. */
    public static class AppfaceAuthData implements Serializable {
        private int reason;
        private String appface_img;
        private String realPerson_img;
        private Failure failure;

        public int getReason() {
            return reason;
        }

        public void setReason(int reason) {
            this.reason = reason;
        }

        public String getAppface_img() {
            return appface_img;
        }

        public String getRealPerson_img() {
            return realPerson_img;
        }

        public Failure getFailure() {
            return failure;
        }

        /**
         * A null failure and a null action both map to NONE, so callers never get null back.
         */
        public FailureAction getFailureAction() {
            if (failure == null || failure.getAction() == null) {
                return FailureAction.NONE;
            }
            // Matching is exact and case-sensitive: "retry_recording" gives RETRY_RECORDING, while
            // "Retry_Recording" or any unknown value falls through to NONE.
            switch (failure.getAction()) {
                case "retry_recording":
                    return FailureAction.RETRY_RECORDING;
                case "manual_review":
                    return FailureAction.MANUAL_REVIEW;
                case "retry_later":
                    return FailureAction.RETRY_LATER;
                default:
                    return FailureAction.NONE;
            }
        }
    }
}
