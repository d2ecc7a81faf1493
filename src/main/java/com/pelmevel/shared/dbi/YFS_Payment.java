package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_PaymentDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PAYMENT.
 */
public class YFS_Payment extends YFCEntity<YFS_Payment> {

	public YFCEntityDBHome<YFS_Payment, ?> getDBHomeInstance() {
		return YFS_PaymentDBHome.getInstance();
	}

	/** PAYMENT_KEY. */
	public String getPayment_Key() {
		return getString("PAYMENT_KEY");
	}

	/**
	 * The Java type of the column with the XML name, or null for no column.
	 */
	public static Class<?> getAttributeType(String xmlName) {
		return attributeTypeOf(YFS_PaymentDBHome.getInstance(), xmlName);
	}
}
