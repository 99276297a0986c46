/*
 * Handles the consume result for a one-time purchase on the UI thread, as the last step of the
 * chain begun by handleInappPurchase. On success it sends the purchase for server verification
 * through notifyGoogleCallback and signals completion to purchaseCallback and payResultCallback.
 * On failure it logs an analytics event, reports the Google order id and signals failure to both
 * callbacks. A null result is logged and otherwise ignored.
 */
package pay;

import analytics.Analytics;

import com.android.billingclient.api.BillingResult;

class PayManager$SavePurchaseAckTask$AckListener$AckResultTask implements Runnable {
    final PayManager$SavePurchaseAckTask$AckListener listener;
    final BillingResult result;

    PayManager$SavePurchaseAckTask$AckListener$AckResultTask(PayManager$SavePurchaseAckTask$AckListener listener, BillingResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.task.payManager.logPayError("Fill a single exception", "onConsumeResponse", "999");
        if (result == null) {
            return;
        }

        if (result.getResponseCode() == 0) {

            listener.task.payManager.logPayError("Fill a single exception", "find  getOrderId", "997");
            listener.task.payManager.notifyGoogleCallback(listener.task.purchase);


            if (listener.task.payManager.purchaseCallback != null) {
                listener.task.payManager.purchaseCallback.onPurchaseComplete();
            }

            //购买成功
            if (listener.task.payManager.payResultCallback != null) {
                // false means the pay flow ended without failure. Acceptance by the server arrives
                // separately, through onPayVerified.
                listener.task.payManager.payResultCallback.onPayFinished(false);
            }


        } else {

            Analytics.logEvent("analy_pay_buy_failed");

            listener.task.payManager.logPayError("Consumption failed", listener.task.purchase.getOrderId(), "993");

            if (listener.task.payManager.purchaseCallback != null) {
                listener.task.payManager.purchaseCallback.onPurchaseFailed();
            }

            if (listener.task.payManager.payResultCallback != null) {
                listener.task.payManager.payResultCallback.onPayFinished(true);
            }


        }
    }
}
