/*
 * Groups a request's URL, its RequestParams and the AsyncHttpResponseHandler for its callbacks
 * into one mutable holder. The fields start out null and nothing checks them, so callers must set
 * each one before reading it back.
 */
package com.lanlarex.qy.common.net.bean;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NetRequestCache {
    private String url;
    private RequestParams params;
    private AsyncHttpResponseHandler responseHandler;

    public RequestParams getParams() {
        return params;
    }

    public AsyncHttpResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public String getUrl() {
        return url;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public void setResponseHandler(AsyncHttpResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
