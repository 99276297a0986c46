/*
 * Adds only the data payload, an EnergyQMDBean, to the common fields of HttpBaseResponse.
 */
package com.netease.nim.uikit.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** Response of /social/im/chat_room. */
public class EnergyQMDResponse extends HttpBaseResponse {
    private EnergyQMDBean data;

    public EnergyQMDBean getData() {
        return data;
    }
}
