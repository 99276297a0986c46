/*
 * Records a one-time purchase in the local pay-value table, then consumes it with the billing
 * client. doInBackground treats its argument as the PayValueDao, saves or updates the record and
 * returns it. onPostExecute receives that PayValue and starts consumeAsync, and AckListener and
 * AckResultTask finish the chain. The saved JSON and signature let retryStoredPayValues resend the
 * purchase until the server accepts it and the record is deleted.
 */
package pay;

import app.pay.db.PayValueDao;
import task.CompressTask;
import app.util.DataCleaner;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.lanlarex.qy.bean.db.PayValue;

/**
 * 保存或者更新Value，然后消耗购买
 */
class PayManager$SavePurchaseAckTask extends CompressTask {
    final PayManager payManager;
    final String orderId;
    final Purchase purchase;

    PayManager$SavePurchaseAckTask(PayManager payManager, PayValueDao payValueDao, String orderId, Purchase purchase) {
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
        // Both branches write the same six fields and save the record. An existing record is
        // therefore rewritten, creation time included, with the latest purchase data.
        PayValue payValue = DataCleaner.findByOrderId(this.orderId);
        if (payValue == null) {
            payValue = new PayValue();
            payValue.setCreatTime(System.currentTimeMillis());
            // Order state 2 is written in every case. retryStoredPayValues selects records by
            // order id, JSON and signature, not by this state.
            payValue.setOrderState(2);
            payValue.setPtOrderId(this.orderId);
            payValue.setGoogleOrderId((this.purchase.getOrderId()));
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

    public void onPayValueReady(PayValue payValue) {
        this.payManager.logPayError("Fill a single exception", "find  getOrderId", "996");
        // Consuming by purchase token is what lets a one-time product be bought again.
        // billingClient is read only now, so it must still be set after the background save.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(this.purchase.getPurchaseToken()).build();
        this.payManager.billingClient.consumeAsync(consumeParams, new PayManager$SavePurchaseAckTask$AckListener(this));
    }
}
