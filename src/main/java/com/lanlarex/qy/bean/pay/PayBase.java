package com.lanlarex.qy.bean.pay;

import java.io.Serializable;

/**
 * What every purchasable item has: its store product id and, once the store has answered, its
 * price. billingProduct is the store's product and is never sent or parsed.
 */
public class PayBase implements Serializable {
    private String product_id;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private transient GoogleBillingProduct billingProduct;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public GoogleBillingProduct getBillingProduct() {
        return billingProduct;
    }

    public void setBillingProduct(GoogleBillingProduct billingProduct) {
        this.billingProduct = billingProduct;
    }
}
