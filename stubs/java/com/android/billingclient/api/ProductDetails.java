// Stand-in for Google Play Billing (com.android.billingclient.api, needs the Play Store on a device).
// It answers unpaid: nothing is owned and a billing flow ends with USER_CANCELED, unless a test
// itself registers products or purchases through BillingClient.addTestProduct/addTestPurchase/
// setTestFlowPurchase.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Product details as the Play Store sends them (JSON: productId, type, title, name, description,
 * oneTimePurchaseOfferDetails or subscriptionOfferDetails[{offerIdToken, offerId, basePlanId,
 * pricingPhases:[{formattedPrice, priceAmountMicros, priceCurrencyCode, billingPeriod}]}]).
 */
public final class ProductDetails {
    private final String json;
    private final JSONObject parsed;
    private final List<OneTimePurchaseOfferDetails> oneTimeOffers;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    public ProductDetails(String json) throws JSONException {
        this.json = json;
        this.parsed = new JSONObject(json);
        List<OneTimePurchaseOfferDetails> oneTime = null;
        JSONArray oneTimeArray = parsed.optJSONArray("oneTimePurchaseOfferDetailsList");
        JSONObject oneTimeObject = parsed.optJSONObject("oneTimePurchaseOfferDetails");
        if (oneTimeArray != null) {
            oneTime = new ArrayList<>();
            for (int i = 0; i < oneTimeArray.length(); i++) oneTime.add(new OneTimePurchaseOfferDetails(oneTimeArray.getJSONObject(i)));
        } else if (oneTimeObject != null) {
            oneTime = new ArrayList<>();
            oneTime.add(new OneTimePurchaseOfferDetails(oneTimeObject));
        }
        oneTimeOffers = oneTime;
        JSONArray subs = parsed.optJSONArray("subscriptionOfferDetails");
        if (subs != null) {
            subscriptionOffers = new ArrayList<>();
            for (int i = 0; i < subs.length(); i++) subscriptionOffers.add(new SubscriptionOfferDetails(subs.getJSONObject(i)));
        } else {
            subscriptionOffers = null;
        }
    }

    public String getProductId() { return parsed.optString("productId"); }

    public String getProductType() { return parsed.optString("type"); }

    public String getTitle() { return parsed.optString("title"); }

    public String getName() { return parsed.optString("name"); }

    public String getDescription() { return parsed.optString("description"); }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffers == null || oneTimeOffers.isEmpty() ? null : oneTimeOffers.get(0);
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() { return oneTimeOffers; }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return subscriptionOffers; }

    @Override
    public String toString() { return "ProductDetails{jsonString='" + json + "'}"; }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject o;

        OneTimePurchaseOfferDetails(JSONObject o) { this.o = o; }

        public String getFormattedPrice() { return o.optString("formattedPrice"); }

        public long getPriceAmountMicros() { return o.optLong("priceAmountMicros"); }

        public String getPriceCurrencyCode() { return o.optString("priceCurrencyCode"); }

        public String getOfferToken() { return o.optString("offerToken"); }
    }

    /**
     * Play Billing's SubscriptionOfferDetails also gives the offer's tags through getOfferTags,
     * which this stub lacks; here only the offer id, base plan id, offer token and pricing phases
     * are read.
     */
    public static final class SubscriptionOfferDetails {
        private final JSONObject o;
        private final PricingPhases phases;

        SubscriptionOfferDetails(JSONObject o) throws JSONException {
            this.o = o;
            List<PricingPhase> list = new ArrayList<>();
            JSONArray array = o.optJSONArray("pricingPhases");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) list.add(new PricingPhase(array.getJSONObject(i)));
            }
            this.phases = new PricingPhases(list);
        }

        public String getOfferId() { return o.has("offerId") && !o.isNull("offerId") ? o.optString("offerId") : null; }

        public String getBasePlanId() { return o.optString("basePlanId"); }

        public String getOfferToken() { return o.optString("offerIdToken"); }

        public PricingPhases getPricingPhases() { return phases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) { this.list = list; }

        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    /**
     * Play Billing's PricingPhase also gives a recurrence mode and a billing cycle count, which
     * this stub lacks; here only the price, currency and billing period fields are read.
     */
    public static final class PricingPhase {
        private final JSONObject o;

        PricingPhase(JSONObject o) { this.o = o; }

        public String getFormattedPrice() { return o.optString("formattedPrice"); }

        public long getPriceAmountMicros() { return o.optLong("priceAmountMicros"); }

        public String getPriceCurrencyCode() { return o.optString("priceCurrencyCode"); }

        public String getBillingPeriod() { return o.optString("billingPeriod"); }
    }
}
