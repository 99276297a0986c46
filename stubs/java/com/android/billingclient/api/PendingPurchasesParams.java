// Stand-in for Google Play Billing (com.android.billingclient.api, needs the Play Store on a device).
// It answers unpaid: nothing is owned and a billing flow ends with USER_CANCELED, unless a test
// itself registers products or purchases through BillingClient.addTestProduct/addTestPurchase/
// setTestFlowPurchase.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private final boolean oneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts) { this.oneTimeProducts = oneTimeProducts; }

    public boolean isEnabledForOneTimeProducts() { return oneTimeProducts; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private boolean oneTimeProducts;

        public Builder enableOneTimeProducts() { oneTimeProducts = true; return this; }

        public PendingPurchasesParams build() {
            if (!oneTimeProducts) throw new IllegalArgumentException("Pending purchases for one-time products must be supported");
            return new PendingPurchasesParams(true);
        }
    }
}
