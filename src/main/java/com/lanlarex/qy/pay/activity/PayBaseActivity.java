/*
 * Runs a Google Play in-app purchase on top of a server-side order, for activities that subclass
 * this one. When a subclass reports a chosen product through onPayResult, local PayValue records
 * are checked through DataCleaner, and then /pay/create issues a charge number. That number is
 * saved locally and passed into the billing flow. Play results arrive in onPurchasesUpdated and go
 * to handlePurchase, which verifies, consumes and posts the purchase to /callback/google_iap.
 * Server success marks the latest local record as state 2 and schedules runShow, which shows a
 * success or package dialog whose dismissal calls onPayDialogDismissed. currentPay, selectPayPkg,
 * payInfo, payCreate and restoring carry state between these asynchronous steps.
 */
package com.lanlarex.qy.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lanlarex.qy.base.view.dialog.LoadingDialog;

import app.util.CommonUtils;
import app.util.DataCleaner;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.db.PayValue;
import com.lanlarex.qy.bean.http.pay.PayCreateResponse;
import com.lanlarex.qy.bean.pay.ChageNo;
import com.lanlarex.qy.bean.pay.Pay;
import com.lanlarex.qy.bean.pay.PayBase;
import com.lanlarex.qy.bean.pay.PayData;
import com.lanlarex.qy.bean.pay.PayPkg;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.pay.view.PayPkgDetailDialog;
import com.lanlarex.qy.pay.view.PaySuccessDialog;

import app.dialog.GooglePayInfoDialog;

import app.pay.db.PayValueDao;

import dd.AppContext;
import session.UserSession;
import analytics.Analytics;
import pay.BillingUtils;
import pay.PurchaseManager;
import pay.PurchaseSuccessListener;
import pay2.PayCallback;
import app.core.Logger;
import executor.AsyncExecutor;
import task.TaskRunner;
import task.CompressTask;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class PayBaseActivity extends BaseActivity implements PayCallback, PurchasesUpdatedListener {

    /**
     * Play Billing connection that launches flows, consumes and queries purchases.
     * launchBillingFlow and handlePurchase use it without a null check, so it has to be set before
     * a purchase reaches them.
     */
    private BillingClient billingClient;
    /**
     * Order returned by /pay/create. Its charge number goes into the billing flow, and
     * reportPayError uses it as the order id.
     */
    private PayCreateResponse.PayCreate payCreate;
    /**
     * Raw list that findPayPkgById scans, casting each element to PayPkg. When it is null, runShow
     * can never match a package for a confirmed non-topup product.
     */
    protected List payPkgs;
    PayPkgDetailDialog payPkgDialog;
    PaySuccessDialog paySuccessDialog;
    private LoadingDialog loadingDialog;
    /**
     * Product being bought. applyPayBase sets it; createOrder, launchBillingFlow and
     * reportPurchaseEvents read it; runShow clears it once a success dialog is shown.
     */
    private PayBase currentPay = null;
    /**
     * Server confirmation from /callback/google_iap. While it is non-null, runShow chooses its
     * dialog from the product id in it instead of from selectPayPkg or currentPay.
     */
    private PayData.PayInfo payInfo = null;
    protected boolean hasTips = false;            // 是否有tip信息
    /**
     * Set false once /pay/create returns a charge number, and back to true when the server
     * confirms a purchase.
     */
    protected boolean orderPending = true;
    /**
     * Package being bought, set only when the chosen PayBase is a PayPkg. runShow clears it after
     * showing its detail dialog.
     */
    private PayPkg selectPayPkg = null;

    private Handler handler;
    private String payType = "googlePay";
    /**
     * Holds the original JSON of the last purchase sent to the server callback.
     */
    private String purchaseJson = " ";
    /**
     * Runs 500 ms after scheduleDialogCheck and shows one result dialog. Each dialog's dismiss
     * listener calls onPayDialogDismissed, so subclasses react only after the user closes it. The
     * run is dropped if the activity is no longer running.
     */
    private Runnable runShow = new Runnable() {
        @Override
        public void run() {
            if (!isActivityRunning())
                return;

            if (payInfo != null) {
                // Only ids longer than 10 characters are examined. Characters 5 to 9 decide the
                // kind: for "abcdetopup1", substring(5, 10) is "topup", so the coin success dialog
                // is shown.
                if (!TextUtils.isEmpty(payInfo.getProduct_id()) && payInfo.getProduct_id().length() > 10) {
                    String productTag = payInfo.getProduct_id().substring(5, 10);
                    if (productTag.equals("topup")) {
                        paySuccessDialog = new PaySuccessDialog(PayBaseActivity.this, payInfo.getCoin());
                        paySuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onPayDialogDismissed();
                            }
                        });
                        paySuccessDialog.show();
                        currentPay = null;
                    } else {
                        // Any other id is treated as a package and looked up in payPkgs. No dialog
                        // appears if it is not found.
                        selectPayPkg = findPayPkgById(payInfo.getProduct_id());
                        if (null != selectPayPkg) {
                            payPkgDialog = new PayPkgDetailDialog(PayBaseActivity.this, selectPayPkg, null);
                            payPkgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    onPayDialogDismissed();
                                }
                            });
                            payPkgDialog.show();
                            selectPayPkg = null;
                        }
                    }
                }
            } else if (selectPayPkg != null) {
                payPkgDialog = new PayPkgDetailDialog(PayBaseActivity.this, selectPayPkg, null);
                payPkgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onPayDialogDismissed();
                    }
                });
                payPkgDialog.show();
                selectPayPkg = null;
            } else {
                // Last fallback: the plain product's reference name is shown in the success
                // dialog.
                Pay label = (Pay) currentPay;
                if (null != label) {
                    paySuccessDialog = new PaySuccessDialog(PayBaseActivity.this, label.getReference_name());
                    paySuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onPayDialogDismissed();
                        }
                    });
                    paySuccessDialog.show();
                    currentPay = null;
                }
            }
        }
    };
    /**
     * While true, a new purchase request only shows the loading dialog with a cancel hint instead
     * of creating an order. Subclasses may set it; a successful server callback resets it to
     * false.
     */
    protected boolean restoring = false;

    // 支付成功后关闭对话框之后的处理
    protected abstract void onPayDialogDismissed();

    /**
     * Records the product id and server charge number with a creation time on a background
     * executor. launchBillingFlow does not wait for this write to finish.
     */
    private void saveLocalPayValue(final String productId, final String ptOrderId) {
        new TaskRunner().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PayValue payValue = new PayValue();
                payValue.setCreatTime(System.currentTimeMillis());
                payValue.setPtOrderId(ptOrderId);
                payValue.setProductId(productId);
                DataCleaner.save(payValue);
            }
        });
    }

    @Override
    public void onPayResult(PayBase payBase) {
        // Repeated calls that come too quickly after one another are ignored, so a double tap
        // cannot create two orders.
        if (!DoubleUtils.isFastDouble2sClick()) {
            checkLocalOne(payBase);
        }
    }

    /**
     * First step of a purchase. Loads the newest local PayValue off the UI thread. With no record
     * at all, the order is created at once, or the loading dialog is shown while restoring.
     * Otherwise checkPendingOrders decides.
     */
    private void checkLocalOne(final PayBase payBase) {
        AsyncExecutor.execute(new CompressTask<PayValueDao, PayValue>(DataCleaner.getDao()) {

            @Override
            public void doInUIThread(PayValue result) {
                handleResult(result);
            }

            @Override
            public PayValue doInBackground(PayValueDao params) {
                return loadLocal(params);
            }

            public PayValue loadLocal(PayValueDao payValueDao) {
                DataCleaner.setDao(payValueDao);
                return DataCleaner.findLatest();
            }

            public void handleResult(PayValue result) {
                if (result == null) {
                    if (restoring) {
                        Log.e("doInUIThread  0", " doInUIThread ");
                        showLoading(true, DataCleaner.TIMEOUT);
                    } else {
                        applyPayBase(true, payBase);
                    }
                } else {
                    checkPendingOrders(payBase);
                }
            }
        });
    }

    /**
     * Stores the choice and starts order creation. A Pay with tips sets hasTips, and a PayPkg is
     * also kept in selectPayPkg for the package dialog. A null payBase clears currentPay and
     * starts nothing.
     */
    private void applyPayBase(boolean showProgress, PayBase payBase) {
        currentPay = payBase;
        selectPayPkg = null;
        if (null != currentPay) {
            if (payBase instanceof Pay && !TextUtils.isEmpty(((Pay) payBase).getTips())) {
                hasTips = true;
            } else if (payBase instanceof PayPkg) {
                selectPayPkg = (PayPkg) payBase;
            }
            createOrder(showProgress);
        }
    }

    /**
     * Looks up the local record for the purchase's product id and chooses the next step. With a
     * record, the isSimple path only saves the transaction and schedules the dialog. The restore
     * path sends records that have a charge number to the server. The other path sends them to
     * handlePurchase. A record without a charge number is repaired. Without a record, restore
     * looks for a pending record and anything else is repaired.
     */
    private void verifyPurchase(final Purchase purchase, final boolean isRestore, final boolean isSimple) {
        AsyncExecutor.execute(new CompressTask<PayValueDao, PayValue>(DataCleaner.getDao()) {

            @Override
            public void doInUIThread(PayValue result) {
                handleResult(result);
            }

            @Override
            public PayValue doInBackground(PayValueDao params) {
                return loadLocal(params);
            }

            public PayValue loadLocal(PayValueDao payValueDao) {
                DataCleaner.setDao(payValueDao);
                // The product id comes from the purchase's original JSON, so the lookup matches
                // the record written by saveLocalPayValue for the same product.
                String productId = JSON.parseObject(purchase.getOriginalJson()).getString("productId");
                return DataCleaner.findByProductId(productId);
            }

            public void handleResult(PayValue payValue) {
                if (payValue != null) {
                    String ptOrderId = payValue.getPtOrderId();
                    // The isSimple path runs before consumption in handlePurchase: the transaction
                    // is saved against the charge number and the result dialog is scheduled on
                    // success.
                    if (isSimple) {
                        PurchaseManager.getInstance().saveTransactionNo(purchase, ptOrderId, new PurchaseSuccessListener() {

                            @Override
                            public void onSuccess() {
                                scheduleDialogCheck();
                            }
                        });
                    } else {
                        // Restore and non-restore differ only for a known charge number: restore
                        // posts to the server directly, while the other path consumes first
                        // through handlePurchase.
                        if (isRestore) {
                            if (TextUtils.isEmpty(ptOrderId)) {
                                PurchaseManager.getInstance().repairPurchase(purchase, billingClient);
                            } else {
                                callbackGoogleIap(purchase, ptOrderId);
                            }
                        } else {
                            if (TextUtils.isEmpty(ptOrderId)) {
                                PurchaseManager.getInstance().repairPurchase(purchase, billingClient);
                            } else {
                                handlePurchase(purchase);
                            }
                        }
                    }
                } else {
                    // With no record for the product, a restore tries a record still pending;
                    // anything else goes to the purchase manager's repair.
                    if (isRestore) {
                        verifyRepairPurchase(purchase);
                    } else {
                        Log.e("handlePurchase", "handlePurchase   handleRepairPurchase   ");
                        PurchaseManager.getInstance().repairPurchase(purchase, billingClient);
                    }
                }
            }

        });
    }

    /**
     * Second lookup used during restore: finds a pending record for the product id. Its charge
     * number, if present, lets the server callback run; otherwise the purchase is repaired.
     */
    private void verifyRepairPurchase(final Purchase purchase) {
        AsyncExecutor.execute(new CompressTask<PayValueDao, PayValue>(DataCleaner.getDao()) {

            @Override
            public void doInUIThread(PayValue result) {
                handleResult(result);
            }

            @Override
            public PayValue doInBackground(PayValueDao params) {
                return loadLocal(params);
            }

            public PayValue loadLocal(PayValueDao payValueDao) {
                DataCleaner.setDao(payValueDao);
                String productId = JSON.parseObject(purchase.getOriginalJson()).getString("productId");
                return DataCleaner.findPendingByProductId(productId);
            }

            public void handleResult(PayValue payValue) {
                if (payValue != null) {
                    String ptOrderId = payValue.getPtOrderId();
                    if (!TextUtils.isEmpty(ptOrderId)) {
                        callbackGoogleIap(purchase, ptOrderId);
                    } else {
                        PurchaseManager.getInstance().repairPurchase(purchase, billingClient);
                    }
                } else {
                    PurchaseManager.getInstance().repairPurchase(purchase, billingClient);
                }
            }
        });
    }

    /******************************************支付流程****************************************************/
    /**
     * 1, 进行订单验重
     */
    private void checkPendingOrders(final PayBase payBase) {
        // Before a new order, expires stale pending records and then decides from the newest
        // record whether a purchase may start.
        AsyncExecutor.execute(new CompressTask<PayValueDao, PayValue>(DataCleaner.getDao()) {

            @Override
            public void doInUIThread(PayValue result) {
                handleResult(result);
            }

            @Override
            public PayValue doInBackground(PayValueDao params) {
                return loadLocal(params);
            }

            public PayValue loadLocal(PayValueDao payValueDao) {
                DataCleaner.setDao(payValueDao);
                // Age is compared in seconds. With creatTime 1,000,000 ms and now 1,120,000 ms,
                // the age is 1120 - 1000 = 120 s. A state 0 record older than DataCleaner.TIMEOUT
                // seconds is marked failed (1) and saved.
                for (int i = (DataCleaner.findAll().size() - 1); i >= 0; i--) {
                    PayValue value = (PayValue) DataCleaner.findAll().get(i);
                    if (value.getOrderState() == 0
                            && (int) (System.currentTimeMillis() / 1000) - value.getCreatTime() / 1000 > DataCleaner.TIMEOUT) {
                        value.setOrderState(1);
                        DataCleaner.save(value);
                    }

                }
                return DataCleaner.findLatest();
            }

            public void handleResult(PayValue result) {
                if (result != null) {
                    // The newest order is finished (1 failed, 2 succeeded), so a new one may be
                    // created unless restoring is set.
                    if (result.getOrderState() == 1 || result.getOrderState() == 2) {
                        if (restoring) {
                            showLoading(true, DataCleaner.TIMEOUT);
                        } else {
                            applyPayBase(true, payBase);
                        }
                    } else {
                        // The newest order is still within its timeout, so only a loading dialog
                        // is shown and no new order is created. A null result does nothing.
                        showLoading(true, 0);
                    }
                }
            }
        });
    }

    /**
     * 登录到自己服务器 回调
     *
     * @param purchase
     */
    private void callbackGoogleIap(Purchase purchase, String ptOrderId) {
        // Sends the purchase data and signature to the server with the charge number embedded,
        // then handles the confirmation.
        if (null == purchase) {
            return;
        }
        Map<String, String> params = CommonUtils.newParams();
        String original_json = purchase.getOriginalJson();
        purchaseJson = original_json;
        String finaJson = null;
        ChageNo challengeObj = new ChageNo();
        String chargeNo = JSON.parseObject(purchaseJson).getString("obfuscatedAccountId");
        if (!TextUtils.isEmpty(chargeNo)) {
            challengeObj.setCharge_no(chargeNo);
            if (null != original_json && original_json.length() > 1) {
                // Removes the closing brace and appends a field whose value is the serialized
                // ChageNo, encoded again as a JSON string. For example, {"orderId":"A"} becomes
                // {"orderId":"A","developerPayload":"<escaped ChageNo JSON>"}. An original JSON of
                // one character or less leaves finaJson null.
                finaJson = original_json.substring(0, original_json.length() - 1) + ",\"developerPayload\":" + JSON.toJSONString(JSON.toJSONString(challengeObj)) + "}";
            }
        } else {
            challengeObj.setCharge_no(chargeNo);
            if (null != original_json && original_json.length() > 1) {
                finaJson = original_json.substring(0, original_json.length() - 1) + ",\"developerPayload\":" + JSON.toJSONString(JSON.toJSONString(challengeObj)) + "}";
            }
        }

        params.put("inapp_purchase_data", finaJson);
        params.put("inapp_data_signature", purchase.getSignature());
        params.put("secret", "YOUR_PAY_CALLBACK_SECRET");
        HttpRestClient.postDefault(ApiUrls.build("/callback/google_iap"), new RequestParams(params), new FlexibleJsonResponseHandler(PayData.class) {

            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse result) {
                Log.e("googleCallback", "web google " + result.getCode());
                PayData payData = (PayData) result;
                // Result 1 is success: the confirmation is kept for runShow and restoring ends.
                if (payData.getResult() == 1) {
                    try {
                        payInfo = payData.getData();
                        orderPending = true;
                        restoring = false;

                        // Marks the newest local record as succeeded (state 2) so
                        // checkPendingOrders lets the next purchase through.
                        updateLocalPayState(true);
                        Analytics.logEvent("analy_pay_consume");
                        scheduleDialogCheck();
                        // The stored purchase and charge number are cleared so
                        // queryUnconsumedPurchases does not send this purchase again.
                        UserSession.getInstance().getPrefs().put("key_originalJson", "");
                        UserSession.getInstance().getPrefs().put("key_signature", "");
                        UserSession.getInstance().getPrefs().put("key_Charge_no", "");
                    } catch (Exception e) {
                        dismissProgressDialog();
                        Logger.getInstance().error(payType, e);
                    }
                } else {
                    // A server rejection is reported with the raw purchase JSON and the server
                    // message is toasted. The local record keeps its state.
                    reportPayError("请求/callback/google_iap  失败" + purchase.getOriginalJson(), "", true);
                    dismissProgressDialog();
                    CommonUtils.showToast(result.getMsg());
                }
            }
        });
    }

    /**
     * 3. 调用支付
     */
    private void launchBillingFlow(String chargeNo) {
        // Step three: opens the Play purchase sheet for the current product with the charge number
        // from /pay/create. A missing product shows the notice dialog instead.
        dismissProgressDialog();
        if (null != currentPay) {
            if (currentPay.getBillingProduct() != null) {
                // 开始支付
                BillingFlowParams flowParams = BillingUtils.buildFlowParams(currentPay.getBillingProduct(), chargeNo);
                int responseCode = billingClient.launchBillingFlow(this, flowParams).getResponseCode();
                // An already owned item means an earlier purchase was never consumed, so
                // unconsumed purchases are queried and finished first.
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryUnconsumedPurchases();
                } else if (responseCode == BillingClient.BillingResponseCode.ERROR) {
                    queryUnconsumedPurchases();
                    showNoticeDialog();
                }
            } else {
                showNoticeDialog();
            }
        }
    }

    /**
     * Every finished purchase path ends here. Loading and progress dialogs close, and runShow is
     * queued once: earlier queued runs are removed, so close repeated calls show a single dialog.
     */
    private void scheduleDialogCheck() {
        Analytics.flush();
        dismissProgressDialog();
        dismissLoadingDialog();
        // Created lazily on the calling thread's looper; onDestroy sets it back to null after
        // removing runShow.
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(runShow);
        handler.postDelayed(runShow, 500L);
    }

    /**
     * At most one notice dialog exists at a time. Its dismiss listener clears this field so a
     * later failure can show it again.
     */
    GooglePayInfoDialog noticeDialog = null;

    private void showNoticeDialog() {
        if (null == noticeDialog) {
            noticeDialog = new GooglePayInfoDialog(PayBaseActivity.this);
            noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    noticeDialog = null;
                }
            });
            noticeDialog.show();
        }


    }

    /**
     * 2, 服务器拿支付订单号
     */
    private void createOrder(boolean showProgress) {
        // Step two: asks the server for an order. It needs a current product with a Play product
        // attached; otherwise only the notice dialog appears.
        if (currentPay == null || currentPay.getBillingProduct() == null) {
            showNoticeDialog();
            return;
        }
        Analytics.logEventWithProduct("analy_pay_create", currentPay.getProduct_id(), currentPay.getPriceAmountMicros());
        loading();
        Map<String, String> params = CommonUtils.newParams();
        params.put("product_id", currentPay.getProduct_id());
        params.put("channel", "google_iap");
        params.put("currency", currentPay.getPriceCurrencyCode());
        // The amount is sent in micros as returned by the product, for example 4,990,000 for a
        // price of 4.99.
        params.put("amount", currentPay.getPriceAmountMicros() + "");
        params.put("is_sandbox", "0");
        HttpRestClient.postDefault(ApiUrls.build("/pay/create"), new RequestParams(params), new FlexibleJsonResponseHandler(PayCreateResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                Analytics.logEventWithCode("analy_pay_create_failed", "1");
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse result) {
                PayCreateResponse payCreateResponse = (PayCreateResponse) result;
                // An order counts only if the result is 1 and a non-empty charge number came back.
                // Anything else is reported, logged as failure code 2, and toasted.
                if (payCreateResponse.getResult() == 1 && null != payCreateResponse.getData() && !TextUtils.isEmpty(payCreateResponse.getData().getCharge_no())) {
                    orderPending = false;
                    Analytics.logEventValue("analy_pay_create_sucess", currentPay.getPriceAmountMicros());
                    payCreate = payCreateResponse.getData();
                    // The charge number is written to the local record and to preferences before
                    // the Play flow starts, so later lookups by product id can find it.
                    saveLocalPayValue(currentPay.getProduct_id(), payCreate.getCharge_no());
                    UserSession.getInstance().getPrefs().put("key_Charge_no", payCreate.getCharge_no());
                    launchBillingFlow(payCreate.getCharge_no());
                } else {
                    reportPayError("创建订单 /pay/create 失败", "", true);
                    Analytics.logEventWithCode("analy_pay_create_failed", "2");
                    dismissProgressDialog();
                    CommonUtils.showToast(result.getMsg());
                }
            }
        });
    }

    /**
     * Linear scan returning the first package whose product id equals the given one. The id must
     * be non-null; runShow only passes non-empty ids.
     */
    private PayPkg findPayPkgById(String product_id) {
        if (payPkgs != null) {
            for (int i = 0; i < payPkgs.size(); i++) {
                PayPkg pkg = (PayPkg) payPkgs.get(i);
                if (product_id.equals(pkg.getProduct_id())) {
                    return pkg;
                }
            }
        }
        return null;
    }

    /**
     * Updates only the newest local record, on a background executor: state 2 on success, 1 on
     * failure. Nothing changes when no record exists.
     */
    private void updateLocalPayState(final boolean success) {
        new TaskRunner().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PayValue payValue = DataCleaner.findLatest();
                if (null != payValue) {
                    if (success) {
                        payValue.setOrderState(2);
                    } else {
                        payValue.setOrderState(1);
                    }
                    DataCleaner.save(payValue);
                }
            }
        });
    }

    /**
     * Posts a failure report to the server. The order id is the current charge number if an order
     * was created, else the reason text itself. Exceptions while building the request are only
     * printed.
     */
    private void reportPayError(String jsonString, String code, boolean showNotice) {
        try {
            Map<String, String> params = CommonUtils.newParams();
            params.put("uid", UserSession.getInstance().getUserId() + "");
            params.put("orderid", payCreate != null ? payCreate.getCharge_no() : jsonString);
            params.put("reason", jsonString);
            params.put("code", code);
            HttpRestClient.postDefault(ApiUrls.build("/message/payerrmsg"), new RequestParams(params), new FlexibleJsonResponseHandler(IMGiftBeanResponse.class) {

                @Override
                public void onFailure(Throwable error) {
                }

                @Override
                public void onSuccess(HttpBaseResponse result) {
                    // The notice dialog appears only after the report request succeeds, and only
                    // when requested; a failed report shows nothing.
                    if (showNotice)
                        showNoticeDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重现封装购买流程        去消费本地回调
     */
    /*****************************************************google支付*********************************************************/
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        // Play's callback after a billing flow ends; the outcome decides the local record state
        // and the follow-up.
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending purchases are skipped; only purchased ones are verified and consumed.
                if (PurchaseState.PURCHASED != purchase.getPurchaseState()) {
                    continue;
                }
                showLoading(true, 0);
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel marks the newest order failed and is reported without a notice dialog.
            updateLocalPayState(false);
            Analytics.logEvent("analy_pay_buy_failed");
            reportPayError("onPurchasesUpdated ", billingResult.getResponseCode() + "", false);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already owned item is reported quietly, and the unconsumed purchase is looked up
            // so it can be finished.
            reportPayError("onPurchasesUpdated ", billingResult.getResponseCode() + "", false);
            queryUnconsumedPurchases();
        } else {
            // Any other error marks the order failed, shows the notice, and polls for unconsumed
            // purchases in case Play charged anyway.
            updateLocalPayState(false);
            showNoticeDialog();
            reportPayError("onPurchasesUpdated ", billingResult.getResponseCode() + "", true);
            Analytics.logEvent("analy_pay_buy_failed");
            queryUnconsumedPurchases(); // google 出现错误时          主动取轮询是否有没有消耗的
        }
    }

    /**
     * Verifies, consumes and then confirms one purchased item. Non-purchased states are ignored.
     */
    void handlePurchase(final Purchase purchase) {
        if (PurchaseState.PURCHASED != purchase.getPurchaseState()) {
            return;
        }
        //   验重   通过去连接google 响应重复   去拿订单
        Log.e("handlePurchase", "handlePurchase   111111 ");
        // Only the first unfinished purchase is kept in preferences, so an earlier one is not
        // overwritten. queryUnconsumedPurchases retries that stored copy.
        if (TextUtils.isEmpty((String) UserSession.getInstance().getPrefs().get("key_originalJson", ""))) {
            UserSession.getInstance().getPrefs().put("key_originalJson", purchase.getOriginalJson());
            UserSession.getInstance().getPrefs().put("key_signature", purchase.getSignature());
        }
        // Before consuming, the transaction is saved against its local charge number; this is the
        // isSimple path of verifyPurchase.
        verifyPurchase(purchase, true, true);
        Log.e("handlePurchase", "handlePurchase   2222 ");
        // 消耗商品
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // Only after Play confirms consumption is the purchase sent to the server through the
        // restore path, and the purchase analytics sent.
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.e("handlePurchase", "handlePurchase   33333 getResponseCode   " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    verifyPurchase(purchase, true, false);
                    reportPurchaseEvents();
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    // Play reports the item as not owned, so the stored copy is cleared to stop it
                    // being retried.
                    UserSession.getInstance().getPrefs().put("key_originalJson", "");
                    UserSession.getInstance().getPrefs().put("key_signature", "");
                } else {
                    // Other consume failures are reported with the Play order id and show the
                    // notice dialog.
                    reportPayError(purchase.getOrderId(), billingResult.getResponseCode() + "", true);
                    Analytics.logEvent("analy_pay_buy_failed");
                }
            }
        };
        // Consumption is asynchronous; the listener above runs when Play answers.
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Sends purchase analytics for the current product, or else for the selected package; nothing
     * is sent when both are null.
     */
    private void reportPurchaseEvents() {
        if (null != currentPay) {
            final BigDecimal price = new BigDecimal(currentPay.getPriceAmountMicros());
            // Currency.getInstance needs a valid ISO 4217 code and throws IllegalArgumentException
            // otherwise.
            Currency currency = Currency.getInstance(currentPay.getPriceCurrencyCode());
            AppEventsLogger.newLogger(this).logPurchase(price, currency);

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext());
            Bundle bundle = new Bundle();
            bundle.putDouble("amountmicros", currentPay.getPriceAmountMicros());
            // Micros are converted to currency units: 4,990,000 / 1,000,000.0 = 4.99.
            bundle.putDouble("value", currentPay.getPriceAmountMicros() / 1000000.0);
            bundle.putString("currencycode", currentPay.getPriceCurrencyCode());
            bundle.putString("currency", currentPay.getPriceCurrencyCode());
            bundle.putString("productid", currentPay.getProduct_id());
            bundle.putString("userid", UserSession.getInstance().getUserId() + "");
            mFirebaseAnalytics.logEvent("analy_pay_payment_info", bundle);
            mFirebaseAnalytics.logEvent("analy_pay_buy_sucess", bundle);
        } else if (null != selectPayPkg) {
            // Same events for a package, used when currentPay is null.
            final BigDecimal price = new BigDecimal(selectPayPkg.getPriceAmountMicros());
            Currency currency = Currency.getInstance(selectPayPkg.getPriceCurrencyCode());
            AppEventsLogger.newLogger(this).logPurchase(price, currency);

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext());
            Bundle bundle = new Bundle();
            bundle.putDouble("amountmicros", selectPayPkg.getPriceAmountMicros());
            bundle.putString("currencycode", selectPayPkg.getPriceCurrencyCode());
            bundle.putDouble("value", selectPayPkg.getPriceAmountMicros() / 1000000.0);
            bundle.putString("currency", selectPayPkg.getPriceCurrencyCode());
            bundle.putString("productid", selectPayPkg.getProduct_id());
            bundle.putString("userid", UserSession.getInstance().getUserId() + "");
            mFirebaseAnalytics.logEvent("analy_pay_payment_info", bundle);
            mFirebaseAnalytics.logEvent("analy_pay_buy_sucess", bundle);
        }
    }

    /**
     * Creates a new loading dialog each call and keeps only the latest reference. The delay is not
     * used as a time: a value equal to DataCleaner.TIMEOUT only adds the cancel hint. Show errors
     * are printed and ignored.
     */
    public void showLoading(boolean canCancel, int delay) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(canCancel);
        loadingDialog.setCanceledOnTouchOutside(canCancel);
        try {
            loadingDialog.show();
            if (delay == DataCleaner.TIMEOUT) {
                loadingDialog.showCancelHint();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the latest loading dialog if it is showing and drops the reference, so repeated
     * calls do nothing.
     */
    public void dismissLoadingDialog() {
        if (null != loadingDialog) {
            try {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.getInstance().debug(payType, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending dialog run is removed so it cannot touch the activity after destruction.
        if (null != handler) {
            handler.removeCallbacks(runShow);
        }
        // The billing connection is ended only when it is ready.
        if (billingClient != null && billingClient.isReady()) {
            Log.d(payType, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
        backPay();
        handler = null;
        // Open result dialogs are dismissed and released with the activity.
        if (null != payPkgDialog) {
            payPkgDialog.dismiss();
            payPkgDialog = null;
        }
        if (null != paySuccessDialog) {
            paySuccessDialog.dismiss();
            paySuccessDialog = null;
        }
        dismissLoadingDialog();
        dismissProgressDialog();
    }

    /**
     * 查询未消耗的购买并重新校验
     */
    public void queryUnconsumedPurchases() {
        // Finds purchases that are paid but not yet finished, and the purchase stored in
        // preferences, and sends them back through verification. Does nothing without a billing
        // client.
        if (null == billingClient) {
            return;
        }
        billingClient.queryPurchasesAsync(BillingUtils.buildConsumeParams("inapp"), new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(BillingResult responseCode,
                                                 List<Purchase> purchases) {
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!purchases.isEmpty()) {
                        for (Purchase purchase : purchases) {
                            // A purchase with empty JSON returns from the whole callback, which
                            // skips the remaining purchases and the stored-purchase retry.
                            if (TextUtils.isEmpty(purchase.getOriginalJson())) {
                                return;
                            }
                            if (!(purchase.getPurchaseState() == PurchaseState.PURCHASED)) {
                                continue;
                            }
                            // Each purchased item gets a cancellable loading dialog, then goes
                            // through the non-restore path, so a known charge number leads to
                            // consumption in handlePurchase.
                            showLoading(true, DataCleaner.TIMEOUT);
                            verifyPurchase(purchase, false, false);
                            // Each recovered purchase is also reported with code 998, using an
                            // empty order id when Play gives none.
                            reportPayError(TextUtils.isEmpty(purchase.getOrderId()) ? "" : purchase.getOrderId(), "998", true);
                        }
                    }
                }

                // This retry runs whatever the query returned, including errors and empty lists.
                String original_json = (String) UserSession.getInstance().getPrefs().get("key_originalJson", "");
                String signature = (String) UserSession.getInstance().getPrefs().get("key_signature", "");
                if (!TextUtils.isEmpty(original_json)) {
                    try {
                        // The stored JSON and signature are rebuilt into a Purchase; malformed
                        // JSON throws JSONException, which is printed. The rebuilt purchase then
                        // goes through the restore path of verifyPurchase.
                        verifyPurchase(new Purchase(original_json, signature), true, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
