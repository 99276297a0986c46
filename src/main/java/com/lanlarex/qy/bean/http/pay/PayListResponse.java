/*
 * Holds the parsed price list as a list of Pay entries in data; getData reads it and setData
 * replaces it.
 */
package com.lanlarex.qy.bean.http.pay;

import com.lanlarex.qy.bean.pay.Pay;
import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

/** /pay/price_list_v2: the coin packs on sale. */
public class PayListResponse extends HttpBaseResponse {
    private List<Pay> data;

    public List<Pay> getData() {
        return data;
    }

    public void setData(List<Pay> data) {
        this.data = data;
    }
}
