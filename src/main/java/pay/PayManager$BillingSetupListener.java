/*
 * Receives connection events for the client built in PayManager.init. A setup result is handed to
 * BillingSetupTask on the UI thread, while a disconnect only clears the shared connected flag.
 */
package pay;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import thread.UiThread;

class PayManager$BillingSetupListener implements BillingClientStateListener {
    final PayManager payManager;
    final PayManager.PayResultCallback callback;
    final int payType;

    PayManager$BillingSetupListener(PayManager payManager, PayManager.PayResultCallback callback, int payType) {
        this.payManager = payManager;
        this.callback = callback;
        this.payType = payType;
    }

    @Override
    public void onBillingSetupFinished(final BillingResult result) {
        UiThread.post(new PayManager$BillingSetupListener$BillingSetupTask(this, result));
    }

    @Override
    public void onBillingServiceDisconnected() {


        // With connected false, queryInappProducts and querySubsProducts return without querying
        // until a later setup succeeds.
        payManager.connected = false;
    }
}
