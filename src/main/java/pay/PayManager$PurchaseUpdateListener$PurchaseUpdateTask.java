/*
 * Handles purchase updates from the billing client on the UI thread. For each response code it
 * decides whether to finish purchases, discard the pending local order, or query again what the
 * user already owns. On OK, each purchased item goes to handleSubsPurchase or handleInappPurchase,
 * chosen by payType. On a cancel or any other error, the stored record for pendingOrderId is
 * deleted and reported, and failureCallback is told the code. On code 7, the purchase query for
 * the active type runs again.
 */
package pay;

import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

class PayManager$PurchaseUpdateListener$PurchaseUpdateTask implements Runnable {
    final PayManager$PurchaseUpdateListener listener;
    final BillingResult result;
    final List purchases;

    PayManager$PurchaseUpdateListener$PurchaseUpdateTask(PayManager$PurchaseUpdateListener listener, BillingResult result, List purchases) {
        this.listener = listener;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    public void run() {


        // An OK result with a null list does not return here: code 0 is neither 1 nor 7, so it
        // falls into the last branch and is treated as an error.
        if (result.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                // Only state 1 (PURCHASED) is processed, and pending purchases are skipped.
                if (purchase.getPurchaseState() != 1) {
                    continue;
                }

                if (listener.payType == 1) {
                    this.listener.payManager.handleSubsPurchase(purchase);
                } else {
                    this.listener.payManager.handleInappPurchase(purchase);
                }
            }

            return;
        }


        // Code 1 is USER_CANCELED. pendingOrderId was set by addPayValue, so the bare record saved
        // there is removed and the cancel is reported under that order id.
        if (result.getResponseCode() == 1) {
            if (!TextUtils.isEmpty(this.listener.payManager.pendingOrderId)) {
                this.listener.payManager.deletePayValue(this.listener.payManager.pendingOrderId);
                this.listener.payManager.reportPayFailure("cancel", this.listener.payManager.pendingOrderId, "" + result.getResponseCode());
            }
            if (this.listener.failureCallback != null) {
                this.listener.failureCallback.onFailed(result.getResponseCode());
            }
        } else if (result.getResponseCode() == 7) {
            if (this.listener.payType == 1) {
                this.listener.payManager.querySubsPurchases();
            } else {
                this.listener.payManager.queryInappPurchases();
            }
        } else {
            if (!TextUtils.isEmpty(this.listener.payManager.pendingOrderId)) {
                this.listener.payManager.deletePayValue(this.listener.payManager.pendingOrderId);
                this.listener.payManager.reportPayFailure("Other exceptions." + result.getDebugMessage(), this.listener.payManager.pendingOrderId, "" + result.getResponseCode());
            }
            if (this.listener.failureCallback != null) {
                this.listener.failureCallback.onFailed(result.getResponseCode());
            }
        }

    }
}
