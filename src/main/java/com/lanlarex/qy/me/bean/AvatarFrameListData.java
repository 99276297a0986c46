/*
 * Response wrapper carrying the list of avatar frame entries in data, alongside the fields
 * inherited from HttpBaseResponse.
 */
package com.lanlarex.qy.me.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

public final class AvatarFrameListData extends HttpBaseResponse {

    private List<AvatarFrameListBean> data;

    public final List<AvatarFrameListBean> getData() {
        return data;
    }

    public final void setData(List<AvatarFrameListBean> list) {
        this.data = list;
    }
}
