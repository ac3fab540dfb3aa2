/*
 * Immutable record of a finished order: the service's order id, the caller's own order id, the pay
 * and creation times, and the fee, all set once in the constructor.
 */
package com.xiaomi.mitv.osspay.sdk.data;

public class PayOrder
{
  public final String orderId;          // mi_orderId
  public final String customerOrderId;  // customer_orderId
  public final long paytime;
  public final long createtime;
  public final long payfee;

  public PayOrder(String orderId, String customerOrderId, long paytime, long createtime, long payfee)
  {
    this.orderId = orderId;
    this.customerOrderId = customerOrderId;
    this.paytime = paytime;
    this.createtime = createtime;
    this.payfee = payfee;
  }
}
