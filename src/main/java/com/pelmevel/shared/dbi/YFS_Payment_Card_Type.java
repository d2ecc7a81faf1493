package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Payment_Card_TypeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PAYMENT_CARD_TYPE.
 */
public class YFS_Payment_Card_Type extends YFCEntity<YFS_Payment_Card_Type> {

	/**
	 * Ties this row type to the YFS_PAYMENT_CARD_TYPE home.
	 */
	public YFCEntityDBHome<YFS_Payment_Card_Type, ?> getDBHomeInstance() {
		return YFS_Payment_Card_TypeDBHome.getInstance();
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** PAYMENT_TYPE: the payment type the card type belongs to. */
	public String getPaymentType() {
		// Named getPaymentType, not getPayment_Type as on YFS_Payment_Type, though both read the
		// same column name.
		return getString("PAYMENT_TYPE");
	}
}
