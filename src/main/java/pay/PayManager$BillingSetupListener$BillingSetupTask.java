/*
 * Runs on the UI thread once the billing client's connection attempt ends, and turns the setup
 * result into PayManager's shared connected flag, the caller's setup callback and a first purchase
 * query. On success it calls onSuccess and then queries subscriptions when payType is 1 and
 * one-time purchases otherwise. On failure it reports the response code with the debug message,
 * clears connected and calls onInitFailed.
 */
package pay;

import android.util.Log;

import com.android.billingclient.api.BillingResult;

class PayManager$BillingSetupListener$BillingSetupTask implements Runnable {
    final PayManager$BillingSetupListener listener;
    final BillingResult result;

    PayManager$BillingSetupListener$BillingSetupTask(PayManager$BillingSetupListener listener, BillingResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        Log.d("PayManagerUtils", "onBillingSetupFinished " + result.getResponseCode());
        // Code 0 is BillingResponseCode.OK, and only that code counts as a completed setup.
        if (result.getResponseCode() == 0) {
            this.listener.payManager.connected = true;
            if (this.listener.callback != null) {
                this.listener.callback.onSuccess();
            }

            if (this.listener.payType == 1) {
                this.listener.payManager.querySubsPurchases();
            } else {
                this.listener.payManager.queryInappPurchases();
            }

        } else {
            this.listener.payManager.reportPayFailure("Initialization failure", ".", result.getResponseCode() + result.getDebugMessage());
            this.listener.payManager.connected = false;
            if (this.listener.callback != null) {
                this.listener.callback.onInitFailed();
            }
        }
    }
}
