/*
 * The listener given to the BillingClient built in PayManager.init. Each update is posted to the
 * UI thread as a PurchaseUpdateTask, which reads payType and failureCallback from this object to
 * choose the purchase path and report errors.
 */
package pay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import thread.UiThread;

class PayManager$PurchaseUpdateListener implements PurchasesUpdatedListener {
    final PayManager payManager;
    final int payType;
    final PayManager.FailureCallback failureCallback;

    PayManager$PurchaseUpdateListener(PayManager payManager, int payType, PayManager.FailureCallback failureCallback) {
        this.payManager = payManager;
        this.payType = payType;
        this.failureCallback = failureCallback;
    }

    @Override
    public void onPurchasesUpdated(final BillingResult result, final List purchases) {
        UiThread.post(new PayManager$PurchaseUpdateListener$PurchaseUpdateTask(this, result, purchases));
    }
}
