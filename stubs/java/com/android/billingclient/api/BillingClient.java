// Stand-in for Google Play Billing (com.android.billingclient.api, needs the Play Store on a device).
// It answers unpaid: nothing is owned and a billing flow ends with USER_CANCELED, unless a test
// itself registers products or purchases through BillingClient.addTestProduct/addTestPurchase/
// setTestFlowPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An in-process billing service. Products and owned purchases live in a process-wide store that
 * starts empty; only the static test methods below fill it. Listeners are called on the main thread.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, ProductDetails> PRODUCTS = new LinkedHashMap<>();
    /** Owned purchases by purchase token, with their product type. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static final Map<String, String> OWNED_TYPE = new LinkedHashMap<>();
    private static Purchase nextFlowPurchase;

    /** Test hook: makes a product known to the store. */
    public static void addTestProduct(ProductDetails details) {
        synchronized (LOCK) { PRODUCTS.put(details.getProductId(), details); }
    }

    /** Test hook: records a purchase the user already owns. */
    public static void addTestPurchase(String productType, Purchase purchase) {
        synchronized (LOCK) {
            OWNED.put(purchase.getPurchaseToken(), purchase);
            OWNED_TYPE.put(purchase.getPurchaseToken(), productType);
        }
    }

    /** Test hook: the next billing flow ends with this purchase instead of USER_CANCELED. */
    public static void setTestFlowPurchase(Purchase purchase) {
        synchronized (LOCK) { nextFlowPurchase = purchase; }
    }

    /** Test hook: empties the store. */
    public static void clearTestState() {
        synchronized (LOCK) {
            PRODUCTS.clear();
            OWNED.clear();
            OWNED_TYPE.clear();
            nextFlowPurchase = null;
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The real client connects to the Google Play service and reports setup later, and may call
     * onBillingServiceDisconnected. This stub marks itself ready at once, always posts OK and
     * never reports a disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * No Google Play purchase screen appears here. The outcome comes from the in-process store,
     * and only the first entry of the params list is looked at. An owned product returns
     * ITEM_ALREADY_OWNED without a listener call. Otherwise the listener gets the purchase set by
     * setTestFlowPurchase, or USER_CANCELED when none is set.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        Purchase bought;
        synchronized (LOCK) {
            for (Map.Entry<String, Purchase> owned : OWNED.entrySet()) {
                if (owned.getValue().getProducts().contains(details.getProductId())) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                }
            }
            bought = nextFlowPurchase;
            nextFlowPurchase = null;
            if (bought != null) {
                OWNED.put(bought.getPurchaseToken(), bought);
                OWNED_TYPE.put(bought.getPurchaseToken(), details.getProductType());
            }
        }
        if (listener != null) {
            if (bought != null) {
                main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(bought)));
            } else {
                main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null));
            }
        }
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (LOCK) {
            for (Map.Entry<String, Purchase> e : OWNED.entrySet()) {
                if (params.getProductType().equals(OWNED_TYPE.get(e.getKey()))) owned.add(e.getValue());
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    /**
     * Answers from products registered with addTestProduct instead of querying Google Play. A
     * known id asked with another product type counts as not found.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."),
                    new QueryProductDetailsResult(new ArrayList<>(), new ArrayList<>())));
            return;
        }
        List<ProductDetails> fetched = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        synchronized (LOCK) {
            for (QueryProductDetailsParams.Product p : params.getProductList()) {
                ProductDetails details = PRODUCTS.get(p.getProductId());
                if (details != null && details.getProductType().equals(p.getProductType())) {
                    fetched.add(details);
                } else {
                    unfetched.add(new UnfetchedProduct(p.getProductId(), p.getProductType(), UnfetchedProduct.PRODUCT_NOT_FOUND));
                }
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(fetched, unfetched)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        boolean removed;
        synchronized (LOCK) {
            removed = ready && OWNED.remove(token) != null;
            if (removed) OWNED_TYPE.remove(token);
        }
        BillingResult r = !ready ? result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.")
                : removed ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        main.post(() -> responseListener.onConsumeResponse(r, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase owned;
        synchronized (LOCK) {
            owned = ready ? OWNED.get(params.getPurchaseToken()) : null;
            if (owned != null) owned.acknowledged = true;
        }
        BillingResult r = !ready ? result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.")
                : owned != null ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(r));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        /**
         * Ignored in this stub, whereas the real builder turns on automatic service reconnection.
         */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (pendingPurchasesParams == null) throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            return new BillingClient(listener);
        }
    }
}
