/*
 * Holds the package list reply with one more level than the price list: data is a PkgData object
 * whose list field holds the PayPkg entries, so callers go through getData().getList().
 */
package com.lanlarex.qy.bean.http.pay;

import com.lanlarex.qy.bean.pay.PayPkg;
import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

/** /u/pb/getlist: the gift packages on sale. */
public class PayPkgResponse extends HttpBaseResponse {
    private PkgData data;

    public PkgData getData() {
        return data;
    }

    public void setData(PkgData data) {
        this.data = data;
    }

    public static class PkgData {
        private List<PayPkg> list;

        public List<PayPkg> getList() {
            return list;
        }

        public void setList(List<PayPkg> list) {
            this.list = list;
        }
    }
}
