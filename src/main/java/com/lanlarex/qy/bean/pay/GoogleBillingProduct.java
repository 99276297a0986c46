/*
 * Wraps one Play Billing ProductDetails together with the offer token and price fields chosen for
 * it, as an immutable value whose fields are all final and set once in the constructor.
 * getProductId reads through to the wrapped details, so those details must not be null.
 */
package com.lanlarex.qy.bean.pay;

import com.android.billingclient.api.ProductDetails;

/** A store product with the offer chosen for it and that offer's price. */
public class GoogleBillingProduct {
    private final ProductDetails productDetails;
    private final String offerToken;
    private final String formattedPrice;
    private final String priceCurrencyCode;
    /**
     * The price in micro-units, where 1,000,000 equals one unit of priceCurrencyCode; for example,
     * a price of 4.99 is stored as 4990000.
     */
    private final long priceAmountMicros;

    public GoogleBillingProduct(ProductDetails productDetails, String offerToken, String formattedPrice,
                                String priceCurrencyCode, long priceAmountMicros) {
        this.productDetails = productDetails;
        this.offerToken = offerToken;
        this.formattedPrice = formattedPrice;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public String getProductId() {
        return productDetails.getProductId();
    }

    public String getOfferToken() {
        return offerToken;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
