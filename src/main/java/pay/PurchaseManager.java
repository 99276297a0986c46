/*
 * Reports completed Play purchases to the app server. saveTransactionNo stores the listener and
 * sends the purchase JSON, with a charge number injected as developerPayload. repairPurchase
 * consumes a purchased item through the billing client and, on success, calls createOrder.
 * createOrder posts the same kind of payload and, when the server answers result 1, sets
 * consuming, fires the stored listener and clears the saved purchase preferences. Failed consumes
 * are sent to an error endpoint, and one shared instance holds this state.
 */
package pay;

import android.text.TextUtils;
import android.util.Log;

import app.util.CommonUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.pay.ChageNo;
import com.lanlarex.qy.bean.pay.PayData;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.HashMap;
import java.util.Map;

import analytics.Analytics;
import app.core.Logger;
import session.UserSession;

public class PurchaseManager {
    /**
     * Starts false, becomes true when the server accepts an order in createOrder, and goes back to
     * false when the server refuses or the request fails.
     */
    public boolean consuming = false;
    public int retryCount = 0;
    private final int retryDelay = 1000;

    /**
     * Set by each saveTransactionNo call, replacing any earlier listener, and fired only from
     * createOrder's success branch.
     */
    private PurchaseSuccessListener successListener;



    private static volatile PurchaseManager instance = null;

    public PurchaseManager() {
    }

    /**
     * The volatile field and the second null check inside the lock let concurrent first calls
     * through this method share one instance.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * 支付失败上报
     */
    private void reportPayError(String reason, String orderId, String code) {
        // Posts the failure fields and ignores the reply; both callbacks are empty, and any
        // exception while building or sending the request is only printed.
        try {
            Map map = CommonUtils.newParams();
            map.put("uid", UserSession.getInstance().getUid() + "");
            map.put("orderid", orderId);
            map.put("reason", reason);
            map.put("code", code);
            HttpRestClient.post(ApiUrls.getUrl("/message/payerrmsg"), new RequestParams(map)
                    , new FlexibleJsonResponseHandler(IMGiftBeanResponse.class) {
                        @Override
                        public void onSuccess(HttpBaseResponse response) {


                        }

                        @Override
                        public void onFailure(Throwable error) {


                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * A null purchase sends nothing and leaves consuming unchanged.
     */
    public void createOrder(Purchase purchase) {

        if (purchase == null) {
            return;
        }

        HashMap map = CommonUtils.newParams();

        String originalJson = purchase.getOriginalJson();//json格式的订单信息



        String developerPayload = null;

        String obfuscatedAccountId = null;

        // The account id set in buildFlowParams is read from the purchase JSON; when present, it
        // becomes the charge number in the payload.
        obfuscatedAccountId = com.alibaba.fastjson.JSON.parseObject(originalJson).getString("obfuscatedAccountId");

        ChageNo chageNo = new ChageNo();
        // Without an account id, the payload still carries a ChageNo whose charge number was never
        // set.
        if (TextUtils.isEmpty(obfuscatedAccountId)) {
            // Dropping the last character assumes the JSON ends with its closing brace; the length
            // check keeps substring from failing on strings of length 0 or 1.
            if(originalJson!=null&&originalJson.length()>1) {
                String charge_noJson = com.alibaba.fastjson.JSON.toJSONString(chageNo);
                // Serializing twice turns the ChageNo object into a JSON string literal, so
                // developerPayload holds quoted, escaped JSON: {"orderId":"x"} becomes
                // {"orderId":"x","developerPayload":"{\"...\"}"}.
                charge_noJson = com.alibaba.fastjson.JSON.toJSONString(charge_noJson);
                originalJson = originalJson.substring(0, originalJson.length() - 1) + ",\"developerPayload\":" + charge_noJson + "}";
            }
        } else {
            developerPayload = obfuscatedAccountId;
            if(originalJson!=null&&originalJson.length()>1) {
                chageNo.setCharge_no(developerPayload);
                String charge_noJson = com.alibaba.fastjson.JSON.toJSONString(chageNo);
                charge_noJson = com.alibaba.fastjson.JSON.toJSONString(charge_noJson);
                originalJson = originalJson.substring(0, originalJson.length() - 1) + ",\"developerPayload\":" + charge_noJson + "}";
            }
        }
        map.put("inapp_purchase_data", originalJson);
        map.put("inapp_data_signature", purchase.getSignature());
        map.put("secret", "YOUR_API_SECRET");

        HttpRestClient.post(ApiUrls.getUrl("/callback/autoCreateOrder"), new RequestParams(map)
                , new FlexibleJsonResponseHandler(PayData.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {

                        // Only result 1 counts as an accepted order; any other result shows the
                        // server's message.
                        if (((PayData) response).getResult() == 1) {

                            try {


                                consuming = true;
                                if (successListener != null) {
                                    successListener.onSuccess();
                                }


                                Analytics.logEvent("analy_pay_consume");

                                // Empties the saved purchase JSON, signature and charge number
                                // once the order is accepted.
                                UserSession.getInstance().getPrefs().putString("key_originalJson", "");
                                UserSession.getInstance().getPrefs().putString("key_signature", "");
                                UserSession.getInstance().getPrefs().putString("key_Charge_no", "");



                            } catch (Exception e) {

                                // If the listener or the analytics call throws, the exception is
                                // only logged; consuming stays true, and the preference writes
                                // after the failing step are skipped.
                                Logger.getInstance().e("TAG", e);
                            }



                        } else {

                            consuming = false;
                            CommonUtils.showToast(response.getMsg());
                        }




                    }

                    @Override
                    public void onFailure(Throwable error) {

                        consuming = false;
                        // A network failure resets consuming and shows a generic network error
                        // message.
                        CommonUtils.showToast(R.string.fail_to_net);



                    }
                });
    }

    /**
     * Acts only when both arguments are non-null and purchase.getPurchaseState() returns 1. The consume must
     * finish with code 0 before createOrder sends the order to the server.
     */
    public void repairPurchase(Purchase purchase, BillingClient billingClient) {


        if (billingClient != null && purchase != null) {
            if (purchase.getPurchaseState() == 1) {
                Log.e("Purchase", " Purchase  888 ");

                // Runs when the consume finishes; only response code 0, BillingResponseCode.OK,
                // goes on to createOrder.
                ConsumeResponseListener googleRepairCallback = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {

                        Log.e("googleRepairCallback", "googleRepairCallback   " + billingResult.getResponseCode());

                        if (billingResult.getResponseCode() == 0) {
                            Log.e("Purchase", " Purchase  9999 ");
                            createOrder(purchase);

                            Analytics.logEvent("analy_pay_buy_sucess");
                        } else {

                            Log.e("Purchase", " Purchase  1010 ");

                            if (purchase != null) {
                                String obfuscatedAccountId = com.alibaba.fastjson.JSON.parseObject(purchase.getOriginalJson()).getString("obfuscatedAccountId");
                                reportPayError(purchase.getOrderId(), obfuscatedAccountId, billingResult.getResponseCode() + "");
                            }
                            Analytics.logEvent("analy_pay_buy_failed");
                        }
                    }
                };

                // The consume is keyed by the purchase token; once consumed, a one-time product
                // can be bought again.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();


                billingClient.consumeAsync(
                        consumeParams,
                        googleRepairCallback);

            }
        }
    }

    /**
     * 保存服务器订单id
     */
    public void saveTransactionNo(Purchase purchase, String chargeNo, PurchaseSuccessListener successListener) {
        // The listener is stored before the null check, so even a null purchase replaces it.
        this.successListener=successListener;
        if (purchase == null) {
            return;
        }
        HashMap map = CommonUtils.newParams();
        String originalJson = purchase.getOriginalJson();//json格式的订单信息

        ChageNo chageNo = new ChageNo();

        String obfuscatedAccountId = com.alibaba.fastjson.JSON.parseObject(originalJson).getString("obfuscatedAccountId");

        // The account id in the purchase JSON takes priority; the chargeNo argument is used only
        // when that id is missing or empty.
        if (!TextUtils.isEmpty(obfuscatedAccountId)) {
            chageNo.setCharge_no(obfuscatedAccountId);
            if(originalJson!=null&&originalJson.length()>1) {
                String charge_noJson = com.alibaba.fastjson.JSON.toJSONString(chageNo);
                charge_noJson = com.alibaba.fastjson.JSON.toJSONString(charge_noJson);
                // Uses the same payload injection as createOrder: the ChageNo is serialized twice
                // and appended as a developerPayload string before the closing brace.
                originalJson = originalJson.substring(0, originalJson.length() - 1) + ",\"developerPayload\":" + charge_noJson + "}";
            }
        } else {
            chageNo.setCharge_no(chargeNo);
            if(originalJson!=null&&originalJson.length()>1) {
                String charge_noJson = com.alibaba.fastjson.JSON.toJSONString(chageNo);
                charge_noJson = com.alibaba.fastjson.JSON.toJSONString(charge_noJson);
                originalJson = originalJson.substring(0, originalJson.length() - 1) + ",\"developerPayload\":" + charge_noJson + "}";
            }
        }
        map.put("inapp_purchase_data", originalJson);
        map.put("inapp_data_signature", purchase.getSignature());
        map.put("secret", "YOUR_API_SECRET");

        HttpRestClient.post(ApiUrls.getUrl("/callback/save_transaction_no"), new RequestParams(map)
                , new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {

                        // A result of 1 is silent; any other result shows the server message, and
                        // neither the listener nor consuming is touched here.
                        if (response.getResult() != 1) {

                            CommonUtils.showToast(response.getMsg());
                        }




                    }

                    @Override
                    public void onFailure(Throwable error) {


                        CommonUtils.showToast(R.string.fail_to_net);



                    }
                });
    }

}
