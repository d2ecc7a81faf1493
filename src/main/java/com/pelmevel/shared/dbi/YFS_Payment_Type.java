package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Payment_TypeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PAYMENT_TYPE.
 */
public class YFS_Payment_Type extends YFCEntity<YFS_Payment_Type> {

	public YFCEntityDBHome<YFS_Payment_Type, ?> getDBHomeInstance() {
		return YFS_Payment_TypeDBHome.getInstance();
	}

	/** PAYMENT_TYPE. */
	public String getPayment_Type() {
		return getString("PAYMENT_TYPE");
	}
}
