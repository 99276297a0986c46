package com.lanlarex.qy.bean.http.login;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** Answer of /passport/isFbLogin: whether the Facebook button shows and which phone button leads. */
public class LoginFbIsOpenBean extends HttpBaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /** "1" when Facebook login is open. */
        private String isOpen;
        /** "1" when the phone-first button is the one to show. */
        private String isPhoneFirst;

        public String isOpen() {
            return isOpen;
        }

        public String isPhoneFirst() {
            return isPhoneFirst;
        }
    }
}
