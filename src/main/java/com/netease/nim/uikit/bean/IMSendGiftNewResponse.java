package com.netease.nim.uikit.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** Response of the gift-sending endpoints: the sent gift and the sender's coins left. */
public class IMSendGiftNewResponse extends HttpBaseResponse {
    private IMSendGiftNewBean data;

    public IMSendGiftNewBean getData() {
        return data;
    }
}
