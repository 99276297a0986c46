/*
 * Receives the consume result for the purchase held by its SavePurchaseAckTask and reposts it to
 * the UI thread. The token argument is unused because the task already holds the purchase.
 */
package pay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import thread.UiThread;

class PayManager$SavePurchaseAckTask$AckListener implements ConsumeResponseListener {
    final PayManager$SavePurchaseAckTask task;

    PayManager$SavePurchaseAckTask$AckListener(PayManager$SavePurchaseAckTask task) {
        this.task = task;
    }

    @Override
    public void onConsumeResponse(final BillingResult result, String purchaseToken) {
        UiThread.post(new PayManager$SavePurchaseAckTask$AckListener$AckResultTask(this, result));
    }
}
