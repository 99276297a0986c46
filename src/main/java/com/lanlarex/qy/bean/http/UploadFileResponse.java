package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** Reply of the file upload: data is the stored file key. */
public class UploadFileResponse extends HttpBaseResponse {
    private String data;

    public String getData() {
        return data;
    }
}
