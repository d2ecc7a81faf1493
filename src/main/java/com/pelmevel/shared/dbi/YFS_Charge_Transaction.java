package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Charge_TransactionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CHARGE_TRANSACTION.
 */
public class YFS_Charge_Transaction extends YFCEntity<YFS_Charge_Transaction> {

	public YFCEntityDBHome<YFS_Charge_Transaction, ?> getDBHomeInstance() {
		return YFS_Charge_TransactionDBHome.getInstance();
	}

	/** The table's code, as entities name their table. */
	public static String getTableCode() {
		// A fixed name, the same as the table name, where YFS_Change_Request asks its home.
		return "YFS_CHARGE_TRANSACTION";
	}
}
