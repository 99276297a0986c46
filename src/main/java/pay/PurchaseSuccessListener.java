/*
 * Callback fired by PurchaseManager.createOrder when the server accepts an order.
 */
package pay;

public interface PurchaseSuccessListener {

  /**
   * 支付支付成功
   *
   */
  void onSuccess();
}
