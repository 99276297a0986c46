/*
 * Records a subscription purchase in the local pay-value table, then acknowledges it unless the
 * purchase already reports itself acknowledged. doInBackground treats its argument as the
 * PayValueDao, saves or updates the record and returns it. onPostExecute passes it to
 * onPayValueReady, which either goes straight to finishSubsPurchase or waits for ConsumeListener
 * to report the acknowledge result. The record keeps the purchase JSON and signature so that
 * retryStoredPayValues can resend it until the server accepts it.
 */
package pay;

import app.pay.db.PayValueDao;
import task.CompressTask;
import app.util.DataCleaner;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.lanlarex.qy.bean.db.PayValue;

/**
 * 保存或者更新Value，然后确认购买
 */
class PayManager$SavePurchaseTask extends CompressTask {
    final PayManager payManager;
    final String orderId;
    final Purchase purchase;

    PayManager$SavePurchaseTask(PayManager payManager, PayValueDao payValueDao, String orderId, Purchase purchase) {
        super(payValueDao);
        this.payManager = payManager;
        this.orderId = orderId;
        this.purchase = purchase;
    }

    @Override
    public Object doInBackground(Object data) {
        return saveOrUpdatePayValue((PayValueDao) data);
    }

    @Override
    public void onPostExecute(Object data) {
        onPayValueReady((PayValue) data);
    }

    public PayValue saveOrUpdatePayValue(PayValueDao payValueDao) {
        DataCleaner.setDao(payValueDao);
        // When no record exists for the order id, a new one is built; otherwise the existing one
        // is overwritten with the same fields. Handling the same purchase twice, first from an
        // update and then from a query, therefore rewrites the record with the latest JSON and
        // signature.
        PayValue payValue = DataCleaner.findByOrderId(this.orderId);
        if (payValue == null) {
            payValue = new PayValue();
            payValue.setCreatTime(System.currentTimeMillis());
            payValue.setOrderState(2);
            payValue.setPtOrderId(this.orderId);
            payValue.setGoogleOrderId((this.purchase.getOrderId()));
            // The JSON and signature are exactly what retryStoredPayValues needs to rebuild a
            // Purchase and resend it.
            payValue.setOriginalJson((this.purchase.getOriginalJson()));
            payValue.setSignature((this.purchase.getSignature()));

            DataCleaner.save(payValue);
        } else {
            payValue.setCreatTime(System.currentTimeMillis());
            payValue.setOrderState(2);
            payValue.setPtOrderId(this.orderId);
            payValue.setGoogleOrderId((this.purchase.getOrderId()));
            payValue.setOriginalJson((this.purchase.getOriginalJson()));
            payValue.setSignature((this.purchase.getSignature()));
            DataCleaner.save(payValue);

        }

        payManager.logPayError("Fill a single exception", "find  getOrderId", "995");
        return payValue;
    }

    /**
     * When purchase.isAcknowledged() is true, the acknowledge step is skipped and verification starts at once.
     * Otherwise verification waits for a successful acknowledge. billingClient must still be set
     * here.
     */
    public void onPayValueReady(PayValue payValue) {
        this.payManager.logPayError("Fill a single exception", "find  getOrderId", "996");
        if (this.purchase.isAcknowledged()) {
            this.payManager.finishSubsPurchase(this.purchase);
        } else {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // Acknowledging keeps the subscription active without consuming it. ConsumeListener
            // reposts the result to the UI thread, where success leads to finishSubsPurchase.
            payManager.billingClient.acknowledgePurchase(acknowledgeParams, new PayManager$SavePurchaseTask$ConsumeListener(this));
        }
    }
}
