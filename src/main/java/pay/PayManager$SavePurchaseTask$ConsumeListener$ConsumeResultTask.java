/*
 * Handles the acknowledge result for a subscription on the UI thread. Success hands the purchase
 * to finishSubsPurchase, which sends it for server verification and signals completion. Any other
 * code shows a toast, logs an analytics event, reports the Google order id and signals failure to
 * purchaseCallback and payResultCallback. A null result only shows a toast.
 */
package pay;

import analytics.Analytics;
import app.util.CommonUtils;

import com.android.billingclient.api.BillingResult;

class PayManager$SavePurchaseTask$ConsumeListener$ConsumeResultTask implements Runnable {
    final PayManager$SavePurchaseTask$ConsumeListener listener;
    final BillingResult result;

    PayManager$SavePurchaseTask$ConsumeListener$ConsumeResultTask(PayManager$SavePurchaseTask$ConsumeListener listener, BillingResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        this.listener.task.payManager.logPayError("Fill a single exception", "onConsumeResponse", "999");
        if (this.result == null) {
            CommonUtils.showToast("billingResult,billingResult");
        } else if (result.getResponseCode() == 0) {

            this.listener.task.payManager.logPayError("Fill a single exception", "find  getOrderId", "997");
            this.listener.task.payManager.finishSubsPurchase(this.listener.task.purchase);

        } else {
            CommonUtils.showToast(" BillingClient BillingClient失败");
            Analytics.logEvent("analy_pay_buy_failed");
            this.listener.task.payManager.logPayError("Consumption failed", this.listener.task.purchase.getOrderId(), "993");
            if (this.listener.task.payManager.purchaseCallback != null) {
                this.listener.task.payManager.purchaseCallback.onPurchaseFailed();
            }

            if (this.listener.task.payManager.payResultCallback != null) {
                // true tells payResultCallback the pay flow ended in failure.
                this.listener.task.payManager.payResultCallback.onPayFinished(true);
            }

        }
    }
}
