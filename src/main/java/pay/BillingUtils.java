/*
 * Wraps Google Play Billing calls. queryProductDetails builds a product query from the non-empty
 * ids, runs it asynchronously, and converts each returned ProductDetails into a
 * GoogleBillingProduct holding the chosen offer token and price. buildFlowParams turns such a
 * product back into launch parameters for a purchase flow, and toProductMap indexes converted
 * products by id. The remaining builders each return a single parameter object for the billing
 * client.
 */
package pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lanlarex.qy.bean.pay.GoogleBillingProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BillingUtils {

    public static BillingFlowParams buildFlowParams(GoogleBillingProduct product, String obfuscatedId) {
        BillingFlowParams.ProductDetailsParams.Builder productDetails = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product.getProductDetails());
        // The offer token is set only when it is non-null and non-empty, so a product without one
        // still builds.
        if (product.getOfferToken() != null && product.getOfferToken().length() > 0) {
            productDetails.setOfferToken(product.getOfferToken());
        }

        return BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        productDetails.build()
                ))
                .setObfuscatedAccountId(obfuscatedId)
                .build();
    }

    /**
     * Enables pending purchases for one-time products only, for use when the billing client is
     * built.
     */
    public static PendingPurchasesParams buildClientParams() {
        return PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
    }

    public static QueryPurchasesParams buildConsumeParams(String purchaseToken) {
        return QueryPurchasesParams.newBuilder().setProductType(purchaseToken).build();
    }

    /**
     * When an id repeats, only the last product in the list is kept.
     */
    public static Map<String, GoogleBillingProduct> toProductMap(List<GoogleBillingProduct> products) {
        Map<String, GoogleBillingProduct> productHashMap = new HashMap<>();
        for (GoogleBillingProduct product : products) {
            productHashMap.put(product.getProductId(), product);
        }
        return productHashMap;
    }

    /**
     * Products for which no usable offer or price is found are skipped, so the result can be
     * shorter than the details list.
     */
    private static List<GoogleBillingProduct> toProducts(QueryProductDetailsResult productDetailsResult) {
        List<GoogleBillingProduct> products = new ArrayList<>();
        for (ProductDetails pd : (List<ProductDetails>) productDetailsResult.getProductDetailsList()) {
            GoogleBillingProduct product = toGoogleProduct(pd);
            if (product == null) {
                continue;
            }
            products.add(product);
        }
        return products;
    }

    public static void queryProductDetails(BillingClient billingClient, List<String> productIdLists, String productType, ProductQueryCallback callback) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIdLists) {
            // Null or empty ids are left out of the query instead of being sent to the billing
            // client.
            if (productId == null || productId.length() == 0) {
                continue;
            }
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build();
            products.add(product);
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsResult) -> {
                    // The callback receives the converted products together with the ids the
                    // billing client could not fetch, in the same call.
                    callback.onResult(billingResult, toProducts(productDetailsResult), productDetailsResult.getUnfetchedProductList());
                }
        );
    }

    /**
     * Returns null when no offer can be chosen, and toProducts drops such entries. For "inapp" the
     * price comes from the one-time offer; for every other type it comes from a subscription
     * offer.
     */
    private static GoogleBillingProduct toGoogleProduct(ProductDetails pd) {
        if ("inapp".equals(pd.getProductType())) {
            List<ProductDetails.OneTimePurchaseOfferDetails> offerDetails = pd.getOneTimePurchaseOfferDetailsList();
            ProductDetails.OneTimePurchaseOfferDetails offerDetail;
            // Uses the first entry of the offer list when there is one, otherwise the single
            // one-time offer.
            if (offerDetails != null && !offerDetails.isEmpty()) {
                offerDetail = offerDetails.get(0);
            } else {
                offerDetail = pd.getOneTimePurchaseOfferDetails();
            }
            if (offerDetail == null) {
                return null;
            }
            return new GoogleBillingProduct(pd, offerDetail.getOfferToken(), offerDetail.getFormattedPrice(), offerDetail.getPriceCurrencyCode(), offerDetail.getPriceAmountMicros());
        } else {
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = pd.getSubscriptionOfferDetails();
            if (offerDetails == null || offerDetails.isEmpty()) {
                return null;
            }
            // Falls back to the first offer when every offer has an id.
            ProductDetails.SubscriptionOfferDetails offerDetail = offerDetails.get(0);
            // prefer the offer without an offer id (the base plan)
            for (ProductDetails.SubscriptionOfferDetails od : offerDetails) {
                if (od.getOfferId() == null) {
                    offerDetail = od;
                    break;
                }
            }
            List<ProductDetails.PricingPhase> includePrices = offerDetail.getPricingPhases().getPricingPhaseList();
            if (includePrices == null || includePrices.isEmpty()) {
                return null;
            }
            // Takes the last pricing phase, which follows any trial or introductory phases; with
            // phases free, 0.99 and 4.99, the product shows 4.99.
            ProductDetails.PricingPhase includePrice = includePrices.get(includePrices.size() - 1);
            return new GoogleBillingProduct(pd, offerDetail.getOfferToken(), includePrice.getFormattedPrice(), includePrice.getPriceCurrencyCode(), includePrice.getPriceAmountMicros());
        }
    }

    public interface ProductQueryCallback {
        /**
         * productQueried carries the unfetched product list from the query result.
         */
        void onResult(BillingResult billingResult, List<GoogleBillingProduct> products, List productQueried);
    }
}
