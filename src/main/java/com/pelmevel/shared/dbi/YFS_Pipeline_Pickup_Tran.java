/*
 * Binds YFS_PIPELINE_PICKUP_TRAN rows to their DB home and exposes TRANSACTION_KEY read-only, as
 * the string stored in the row, without loading the transaction it names.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Pipeline_Pickup_TranDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PIPELINE_PICKUP_TRAN.
 */
public class YFS_Pipeline_Pickup_Tran extends YFCEntity<YFS_Pipeline_Pickup_Tran> {

	public YFCEntityDBHome<YFS_Pipeline_Pickup_Tran, ?> getDBHomeInstance() {
		return YFS_Pipeline_Pickup_TranDBHome.getInstance();
	}

	/** TRANSACTION_KEY. */
	public String getTransaction_Key() {
		return getString("TRANSACTION_KEY");
	}
}
