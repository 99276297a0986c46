// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.ResponseCode): result codes of the in-process IM service.
package com.netease.nimlib.sdk;

public interface ResponseCode {
    int RES_SUCCESS = 200;
    int RES_EUNAUTHORIZED = 302;
    int RES_ENONEXIST = 404;
    int RES_EPARAM = 414;
    int RES_EXCEPTION = 1000;
}
