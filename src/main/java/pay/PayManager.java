/*
 * Drives Google Play Billing for the app as one shared instance. init builds and connects the
 * client, the launch methods start purchase flows, and purchases arrive from the update listener
 * or the purchase queries. Each purchased item goes to handleSubsPurchase or handleInappPurchase,
 * is saved locally by a save task, is acknowledged or consumed, and is then sent to the server by
 * sendGoogleCallback. When the server accepts it, its local record is deleted, and
 * retryStoredPayValues resends records that remain. The helper classes in this package read and
 * write billingClient, connected, pendingOrderId and the stored callbacks directly.
 */
package pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import analytics.Analytics;
import app.pay.db.PayValueDao;
import executor.AsyncExecutor;
import task.TaskRunner;
import task.CompressTask;
import thread.UiThread;
import session.UserSession;
import app.util.CommonUtils;
import app.util.DataCleaner;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.db.PayValue;
import com.lanlarex.qy.bean.pay.ChageNo;
import com.lanlarex.qy.bean.pay.GoogleBillingProduct;
import com.lanlarex.qy.bean.pay.PayData;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Google Play billing manager: launches purchases, stores pending orders,
 * acknowledges or consumes them and has the server verify them.
 */
public class PayManager {
    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile PayManager instance;
    private final String TAG = "PayManagerUtils";
    /**
     * Package-private so the save tasks can acknowledge or consume through it. It is null before
     * init and after endConnection, and the query methods return early in that state.
     */
    BillingClient billingClient;
    /**
     * Written by the setup task and the disconnect listener. Only the product queries check it.
     */
    boolean connected = false;
    /**
     * The app order id from the latest addPayValue call. A cancelled or failed purchase update
     * deletes and reports the record stored under it.
     */
    String pendingOrderId;
    private FailureCallback failureCallback;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }


    /**
     * 通知服务计费
     *
     * @param purchase
     */
    final void notifyGoogleCallback(Purchase purchase) {
        // Passes notify true, so purchaseCallback.onPurchaseSuccess is also called when the server
        // accepts the purchase.
        sendGoogleCallback(purchase, true);
    }


    /**
     * 通知服务计费
     *
     * @param purchase
     */
    private void sendGoogleCallback(final Purchase purchase, final boolean notify) {
        if (purchase == null) {
            return;
        }


        Map params = CommonUtils.getBaseParams();

        String originalJson = purchase.getOriginalJson();
        accountId = JSON.parseObject(originalJson).getString("obfuscatedAccountId");
        ChageNo chageNo = new ChageNo();
        chageNo.setCharge_no(accountId);
        // The JSON's closing brace is cut off and a developerPayload field is appended. Its value
        // is the ChageNo serialized by fastjson and then quoted again as a JSON string; for
        // example, {"a":1} becomes {"a":1,"developerPayload":"<escaped ChageNo JSON>"}. A null or
        // one-character JSON sends null.
        params.put("inapp_purchase_data", (originalJson != null && originalJson.length() > 1) ? originalJson.substring(0, originalJson.length() - 1) + ",\"developerPayload\":" + JSON.toJSONString(JSON.toJSONString(chageNo)) + "}" : null);

        params.put("inapp_data_signature", purchase.getSignature());
        params.put("secret", "YOUR_IAP_CALLBACK_SECRET");
        HttpRestClient.postDefault(ApiUrls.getUrl("/callback/google_iap"), new RequestParams(params), new FlexibleJsonResponseHandler(PayData.class) {
            @Override
            public void onFailure(Throwable t) {
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResult) {
                PayData payData = (PayData) baseResult;
                // Only a result of 1 counts as accepted. Even then, the local record is deleted
                // and onPayVerified called only when an order id was present.
                if (payData.getResult() == 1) {
                    Log.d(TAG, "googleCallback obfuscatedAccountId " + accountId);
                    // The subscription path passes notify false. finishSubsPurchase has already
                    // called onPurchaseComplete, so onPurchaseSuccess is not sent as well.
                    if (notify && purchaseCallback != null) {
                        purchaseCallback.onPurchaseSuccess(payData, purchase);
                    }
                    if (!TextUtils.isEmpty(accountId)) {
                        deletePayValue(accountId);

                        if (payResultCallback != null) {
                            payResultCallback.onPayVerified(payData);
                        }

                    }
                } else {
                    Analytics.logEvent("analy_pay_buy_failed");
                    CommonUtils.showToast(baseResult.getMsg());
                }
            }
        });
    }

    /**
     * Posts a diagnostic record with uid, reason, code and the type text as orderid, and ignores
     * the reply. Any exception thrown while building or sending it is printed and swallowed, so
     * logging does not break the purchase flow.
     */
    final void logPayError(String reason, String type, String code) {
        try {
            Map params = CommonUtils.getBaseParams();
            params.put("uid", "" + UserSession.getInstance().getUid());
            if (!TextUtils.isEmpty(type)) {
                params.put("orderid", type);
            }
            params.put("reason", reason);
            params.put("code", code);

            HttpRestClient.postDefault(ApiUrls.getUrl("/message/payerrmsg"), new RequestParams(params), new FlexibleJsonResponseHandler(IMGiftBeanResponse.class) {

                @Override
                public void onFailure(Throwable t) {

                }

                @Override
                public void onSuccess(HttpBaseResponse baseResult) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a successful end to both callbacks. Passing false to onPayFinished means the flow
     * did not fail.
     */
    private void finishPurchase() {
        if (purchaseCallback != null) {
            purchaseCallback.onPurchaseComplete();
        }
        if (payResultCallback != null) {
            payResultCallback.onPayFinished(false);
        }
    }


    /**
     * One-time purchase path: the purchase is first sent to the save_transaction_no endpoint, then
     * saved locally and consumed by SavePurchaseAckTask. A state other than 1 (PURCHASED) is
     * ignored.
     */
    final void handleInappPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != 1) {
            return;
        }
        logPayError("Fill a single exception", "verifyPay ", "992");
        saveTransactionNo(purchase);
        saveAndAcknowledge(purchase);
    }

    /**
     * Subscription path: SavePurchaseTask saves the record and then acknowledges the purchase.
     * Unlike the one-time path, there is no save_transaction_no call.
     */
    final void handleSubsPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != 1) {
            return;
        }
        logPayError("Fill a single exception", "verifyPay ", "992");
        //保存或者更新
        saveAndConsume(purchase);
    }

    /**
     * 保存并确认购买
     *
     * @param purchase
     */
    private void saveAndConsume(final Purchase purchase) {
        logPayError("Fill a single exception", "consumeAsync ", "994");
        String orderId = JSON.parseObject(purchase.getOriginalJson()).getString("obfuscatedAccountId");
        AsyncExecutor.execute(new PayManager$SavePurchaseTask(this, DataCleaner.getDao(), orderId, purchase));
    }

    /**
     * Sends the subscription for server verification without triggering onPurchaseSuccess.
     * Completion is signalled at once, without waiting for the server's reply.
     */
    final void finishSubsPurchase(Purchase purchase) {
        sendGoogleCallback(purchase, false);
        finishPurchase();
    }

    PayResultCallback payResultCallback;

    /**
     * 保存并消耗购买
     *
     * @param purchase
     */
    private void saveAndAcknowledge(final Purchase purchase) {
        logPayError("Fill a single exception", "consumeAsync ", "994");
        String orderId = JSON.parseObject(purchase.getOriginalJson()).getString("obfuscatedAccountId");
        // The task started here saves the record and then consumes the purchase with consumeAsync,
        // which a one-time product needs before it can be bought again.
        AsyncExecutor.execute(new PayManager$SavePurchaseAckTask(this, DataCleaner.getDao(), orderId, purchase));
    }

    /**
     * 保存或者更新
     *
     * @param purchase
     */
    public void saveTransactionNo(Purchase purchase) {
        // Builds the same payload as sendGoogleCallback but posts it to the save_transaction_no
        // endpoint. The account id stays local here, and the reply is only logged.
        if (purchase == null) {
            return;
        }

        Map params = CommonUtils.getBaseParams();

        String originalJson = purchase.getOriginalJson();
        String accountId = JSON.parseObject(originalJson).getString("obfuscatedAccountId");
        ChageNo chageNo = new ChageNo();
        chageNo.setCharge_no(accountId);
        params.put("inapp_purchase_data", (originalJson != null && originalJson.length() > 1) ? originalJson.substring(0, originalJson.length() - 1) + ",\"developerPayload\":" + JSON.toJSONString(JSON.toJSONString(chageNo)) + "}" : null);

        params.put("inapp_data_signature", purchase.getSignature());

        params.put("secret", "YOUR_IAP_CALLBACK_SECRET");

        HttpRestClient.postDefault(ApiUrls.getUrl("/callback/save_transaction_no"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable t) {
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResult) {
                Log.d("payHttpRestClient", "API_PAY_SAVE_TRANSACTION_NO " + baseResult.getResult());
                baseResult.getResult();
            }
        });
    }

    /**
     * 删除对象
     *
     * @param orderId
     */
    final void deletePayValue(final String orderId) {
        // The lookup and delete run on the executor of a new TaskRunner, not on the calling
        // thread. When no record matches, nothing happens.
        Log.d(TAG, "deletePayValue orderId " + orderId);
        new TaskRunner().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PayValue payValue = DataCleaner.findByOrderId(orderId);
                if (payValue != null) {
                    DataCleaner.delete(payValue);
                }

            }
        });
    }

    /**
     * 恢复购买的订阅
     */
    public void querySubsPurchases() {
        // Nothing is queried before init has built a client, or after endConnection has cleared
        // it.
        if (billingClient == null) {
            return;
        }

        billingClient.queryPurchasesAsync(BillingUtils.buildConsumeParams("subs"), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List purchases) {
                // The list is read only when the code is 0. The stored-record retry below runs
                // whatever the outcome.
                if (result.getResponseCode() == 0 && !purchases.isEmpty()) {
                    for (Purchase purchase : (List<Purchase>) purchases) {
                        reportPayFailure("Fill a single exception", ".Length of failed order:" + purchases.size(), "991");
                        if (purchase.getPurchaseState() != 1) {
                            continue;
                        }
                        handleSubsPurchase(purchase);

                        reportPayFailure("Fill a single exception", purchase.getOrderId() + ". pay state:" + purchase.getPurchaseState() + ".Length of failed order:" + purchases.size(), "998");
                    }
                }

                // With false, the 9901 log is skipped and retryPayValue logs 9904 instead of 9903;
                // the resend itself is the same.
                retryStoredPayValues(false);

            }
        });

    }

    /**
     * 重新提交本地保存的未完成订单
     */
    private void retryStoredPayValues(boolean callServer) {

        if (callServer) {
            logPayError("Fill a single exception", "sendGoogleCallback", "9901");
        }

        AsyncExecutor.execute(new CompressTask(DataCleaner.getDao()) {
            @Override
            public Object doInBackground(Object data) {
                return findPendingPayValue((PayValueDao) data);
            }

            @Override
            public void onPostExecute(Object data) {
                retryPayValue((PayValue) data);
            }

            public PayValue findPendingPayValue(PayValueDao payValueDao) {
                DataCleaner.setDao(payValueDao);

                // Returns the first record that has an order id, purchase JSON and signature, so
                // each call resends at most one stored order. Records saved only by addPayValue
                // have no JSON or signature and are skipped.
                List payValues = DataCleaner.getAll();
                if (payValues != null && !payValues.isEmpty()) {
                    for (PayValue payValue : (List<PayValue>) payValues) {
                        if (!StringUtil.isEmpty(payValue.getPtOrderId()) && !StringUtil.isEmpty(payValue.getOriginalJson()) && !StringUtil.isEmpty(payValue.getSignature())) {
                            return payValue;
                        }
                    }
                }

                return null;
            }

            public void retryPayValue(PayValue payValue) {
                if (payValue == null || StringUtil.isEmpty(payValue.getPtOrderId())) {
                    return;
                }

                if (callServer) {
                    logPayError("Fill a single exception", "sendGoogleCallback", "9903");
                } else {
                    logPayError("Fill a single exception", "sendGoogleCallback", "9904");
                }

                try {
                    accountId = payValue.getPtOrderId();
                    // new Purchase parses the stored JSON and throws JSONException on malformed
                    // data. In that case nothing is sent and the record stays.
                    Purchase purchase = new Purchase(payValue.getOriginalJson(), payValue.getSignature());
                    // notify is true, so purchaseCallback also gets onPurchaseSuccess if the
                    // server accepts the purchase.
                    notifyGoogleCallback(purchase);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface PurchaseCallback {
        /**
         * Called with null arguments when the launch methods see the billing flow start, and with
         * the server reply and the purchase once the server accepts it.
         */
        void onPurchaseSuccess(final PayData payData, final Purchase purchase);

        void onPurchaseFailed();

        void onPurchaseComplete();//充值成功
    }

    /**
     * Passed to init. onSuccess and onInitFailed report the connection result, onPayFinished
     * reports the end of the acknowledge or consume step, and onPayVerified reports the server's
     * acceptance.
     */
    public interface PayResultCallback {

        void onPayVerified(PayData payData);//支付校验成功

        void onPayFinished(boolean failed);//充值已经完成(成功，失败)

        void onInitFailed();

        void onSuccess();

    }

    /**
     * 查询是否有未处理的订单
     */
    public void queryInappPurchases() {
        if (billingClient == null) {
            return;
        }
        billingClient.queryPurchasesAsync(BillingUtils.buildConsumeParams("inapp"), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List purchases) {
                if (result.getResponseCode() == 0 && !purchases.isEmpty()) {
                    for (Purchase purchase : (List<Purchase>) purchases) {
                        reportPayFailure("Fill a single exception", ".Length of failed order:" + purchases.size(), "991");
                        if (purchase.getPurchaseState() != 1) {
                            continue;
                        }
                        handleInappPurchase(purchase);
                        // Unlike the subscription query, each purchased item is also sent for
                        // verification here, straight away, instead of only after
                        // handleInappPurchase's save and consume chain.
                        notifyGoogleCallback(purchase);

                        reportPayFailure("Fill a single exception", purchase.getOrderId() + ". pay state:" + purchase.getPurchaseState() + ".Length of failed order:" + purchases.size(), "998");
                    }
                }

                retryStoredPayValues(false);
            }
        });
    }

    public interface ProductQueryCallback {
        void onProductsFetched(List products);

        void onProductsFailed(int responseCode, String debugMessage);
    }

    /**
     * Posts the same diagnostic record as logPayError, but the reply drives failureCallback. A
     * failed request passes 111; a successful one passes code parsed as an integer, so code "998"
     * arrives as 998.
     */
    final void reportPayFailure(String reason, String orderId, String code) {
        try {
            Map params = CommonUtils.getBaseParams();
            params.put("uid", "" + UserSession.getInstance().getUid());
            if (!TextUtils.isEmpty(orderId)) {
                params.put("orderid", orderId);
            }
            params.put("reason", reason);
            params.put("code", code);

            HttpRestClient.postDefault(ApiUrls.getUrl("/message/payerrmsg"), new RequestParams(params), new FlexibleJsonResponseHandler(IMGiftBeanResponse.class) {
                @Override
                public void onFailure(Throwable t) {
                    if (failureCallback != null) {
                        failureCallback.onFailed(111);
                    }
                }

                @Override
                public void onSuccess(HttpBaseResponse baseResult) {
                    if (failureCallback != null) {
                        failureCallback.onFailed(Integer.parseInt(code));
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface FailureCallback {
        void onFailed(int code);
    }

    private void queryProductDetails(BillingClient billingClient, List skuList, final String skuType, final ProductQueryCallback callback) {
        BillingUtils.queryProductDetails(billingClient, skuList, skuType, (result, fetchedProducts, unfetchedProducts) -> {
            // process billing results on main thread
            UiThread.post(() -> {
                // An OK code with an empty product list is still treated as a failure and
                // reported.
                if (result.getResponseCode() == 0 && !fetchedProducts.isEmpty()) {
                    Log.d(TAG, "queryProducts fetched=" + fetchedProducts.size() + ", unfetched=" + unfetchedProducts.size());
                    if (callback != null) {
                        callback.onProductsFetched(fetchedProducts);
                    }
                    return;
                }

                Analytics.logEvent("analy_pay_buy_failed");
                reportPayFailure("Get a price list" + result.getDebugMessage(), "Failed to initialize the fetch list", "" + result.getResponseCode());


                if (callback != null) {
                    callback.onProductsFailed(result.getResponseCode(), result.getDebugMessage());
                }
            });
        });
    }

    /**
     * Stored orders are retried on every call, even after the client exists. A caller with its
     * own callback gets a new client (a ready one is ended first), so its callbacks and type are
     * the ones used. Type 1 selects the subscription path.
     */
    public void init(final Context context, final PayResultCallback callback, final FailureCallback failureCallback, int type) {
        // Resending stored orders needs only the server, not the billing client, so it runs
        // without waiting for the connection.
        retryStoredPayValues(true);
        if (callback != null) {
            // endConnection clears billingClient only when the client is ready. A client that is
            // still connecting is kept, the block below is skipped, and the previous callbacks and
            // type stay in effect.
            endConnection();
        }

        if (billingClient == null) {
            this.failureCallback = failureCallback;
            payResultCallback = callback;
            // The purchase listener captures type and failureCallback, so every later purchase
            // update follows the path chosen by this init call.
            billingClient = BillingClient.newBuilder(context.getApplicationContext()).enablePendingPurchases(BillingUtils.buildClientParams()).enableAutoServiceReconnection().setListener(new PayManager$PurchaseUpdateListener(this, type, failureCallback)).build();
            billingClient.startConnection(new PayManager$BillingSetupListener(this, callback, type));
        }
    }

    public void launchSubsPurchase(Activity activity, GoogleBillingProduct product, String accountId, PurchaseCallback callback) {
        // Replaced before any check, so even a rejected launch leaves this callback as the one
        // later verification reports to.
        purchaseCallback = callback;
        if (billingClient == null || product == null) {
            if (callback != null) {
                callback.onPurchaseFailed();
            }
            return;
        }

        BillingFlowParams flowParams = BillingUtils.buildFlowParams(product, accountId);
        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);

        if (responseCode == null) {
            if (callback != null) {
                callback.onPurchaseFailed();
            }
        } else if (responseCode.getResponseCode() == 0) {
            if (callback != null) {
                callback.onPurchaseSuccess(null, null);
            }
        } else if (responseCode.getResponseCode() == 7) {
            querySubsPurchases();
        } else {
            if (callback != null) {
                callback.onPurchaseFailed();
            }
        }
    }

    /**
     * Works like launchSubsPurchase, except that an already-owned product (code 7) triggers the
     * one-time purchase query.
     */
    public void launchInappPurchase(Activity activity, GoogleBillingProduct product, String accountId, PurchaseCallback callback) {
        purchaseCallback = callback;
        if (billingClient == null || product == null) {
            if (callback != null) {
                callback.onPurchaseFailed();
            }
            return;
        }

        BillingFlowParams flowParams = BillingUtils.buildFlowParams(product, accountId);
        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
        if (responseCode == null) {
            if (callback != null) {
                callback.onPurchaseFailed();
            }
        } else if (responseCode.getResponseCode() == 0) {
            if (callback != null) {
                callback.onPurchaseSuccess(null, null);
            }
        } else if (responseCode.getResponseCode() == 7) {
            queryInappPurchases();
        } else {
            if (callback != null) {
                callback.onPurchaseFailed();
            }
        }
    }

    private String accountId = null;
    PurchaseCallback purchaseCallback;

    public void addPayValue(String productId, String ptOrderId) {
        // Set at once, before the background save, so a purchase update that arrives early can
        // still find the pending order id.
        pendingOrderId = ptOrderId;
        Log.d(TAG, "addPayValue orderId " + ptOrderId);
        new TaskRunner().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The bare record holds only the creation time, order id and product id. A save
                // task later adds the JSON and signature that make it eligible for retries.
                PayValue payValue = new PayValue();
                payValue.setCreatTime(System.currentTimeMillis());
                payValue.setPtOrderId(ptOrderId);
                payValue.setProductId(productId);
                DataCleaner.save(payValue);
            }
        });
    }

    public void queryInappProducts(final List skuList, final ProductQueryCallback callback) {

        // Product queries need a completed setup. A null or empty list also returns without
        // calling the callback.
        if (!connected || skuList == null || skuList.isEmpty()) {
            return;
        }

        queryProductDetails(billingClient, skuList, "inapp", callback);
    }

    public void querySubsProducts(final List skuList, final ProductQueryCallback callback) {
        if (!connected || skuList == null || skuList.isEmpty()) {
            return;
        }

        queryProductDetails(billingClient, skuList, "subs", callback);
    }

    public void endConnection() {
        // Only a ready client is ended and cleared. One that is still connecting or already
        // disconnected is kept, so init reuses it instead of building a new one.
        if (billingClient != null && billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
