/*
 * Carries one payment order as a serializable object, so the order can travel in a Bundle under
 * the key "order" to the activity that performs the payment.
 */
package com.gallavo.pandaparadise.ane.android.payment.discarded;

import java.io.Serializable;

public class xiaomi_order implements Serializable {
	/**
	 * Fixed so that Java serialization does not compute a new identifier when the fields change.
	 */
	private static final long serialVersionUID = 7133699621410796249L;
	public long app_id;
	public String order_id;
	public String product_name;
	public long product_price;
	public String order_description;
	public String order_extra_data;
}
