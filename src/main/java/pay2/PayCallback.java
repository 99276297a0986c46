/*
 * Declares the single callback that receives a payment result as PayBase.
 */
package pay2;

import com.lanlarex.qy.bean.pay.PayBase;

/**
 * 支付结果回调接口
 */
public interface PayCallback {
    void onPayResult(PayBase result);
}
