/*
 * Receives acknowledgePurchase results for the subscription held by its SavePurchaseTask and
 * reposts each one to the UI thread as a ConsumeResultTask.
 */
package pay;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import thread.UiThread;

class PayManager$SavePurchaseTask$ConsumeListener implements AcknowledgePurchaseResponseListener {
    final PayManager$SavePurchaseTask task;

    PayManager$SavePurchaseTask$ConsumeListener(PayManager$SavePurchaseTask task) {
        this.task = task;
    }

    @Override
    public void onAcknowledgePurchaseResponse(final BillingResult result) {
        UiThread.post(new PayManager$SavePurchaseTask$ConsumeListener$ConsumeResultTask(this, result));
    }
}
