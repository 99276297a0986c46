/*
 * Wraps the VIP reminder in the shared response envelope; data holds the CheckVipV2Bean and reads
 * null until set.
 */
package com.lanlarex.qy.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;

/** Answer of /dialog/checkVipV2. */
public class CheckVipV2DataBean extends HttpBaseResponse {
    public CheckVipV2Bean data;
    public CheckVipV2Bean getData() { return data; }
    public void setData(CheckVipV2Bean data) { this.data = data; }
}
