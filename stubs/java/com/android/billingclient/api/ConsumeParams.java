// Stand-in for Google Play Billing (com.android.billingclient.api, needs the Play Store on a device).
// It answers unpaid: nothing is owned and a billing flow ends with USER_CANCELED, unless a test
// itself registers products or purchases through BillingClient.addTestProduct/addTestPurchase/
// setTestFlowPurchase.
package com.android.billingclient.api;

public final class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) { this.purchaseToken = purchaseToken; }

    public String getPurchaseToken() { return purchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String token;

        public Builder setPurchaseToken(String token) { this.token = token; return this; }

        public ConsumeParams build() {
            if (token == null) throw new IllegalArgumentException("Purchase token must be set");
            return new ConsumeParams(token);
        }
    }
}
