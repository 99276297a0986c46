/*
 * A purchasable package that extends PayBase, so it inherits the product id, the price fields and
 * the billing product. It adds a title, a picture string and a detail list of PayPkgDetail items.
 */
package com.lanlarex.qy.bean.pay;

import java.util.List;

/** A gift package: a title, a picture and the items it contains. */
public class PayPkg extends PayBase {
    private String title;
    private String pic;
    private List<PayPkgDetail> detail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<PayPkgDetail> getDetail() {
        return detail;
    }

    public void setDetail(List<PayPkgDetail> detail) {
        this.detail = detail;
    }
}
