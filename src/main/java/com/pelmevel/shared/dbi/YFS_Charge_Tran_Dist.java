package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Charge_Tran_DistDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CHARGE_TRAN_DIST.
 */
public class YFS_Charge_Tran_Dist extends YFCEntity<YFS_Charge_Tran_Dist> {

	public YFCEntityDBHome<YFS_Charge_Tran_Dist, ?> getDBHomeInstance() {
		return YFS_Charge_Tran_DistDBHome.getInstance();
	}

	/** The table's code, as entities name their table. */
	public static String getTableCode() {
		// A fixed name, where YFS_Change_Request asks its home for the code instead.
		return "YFS_CHARGE_TRAN_DIST";
	}
}
