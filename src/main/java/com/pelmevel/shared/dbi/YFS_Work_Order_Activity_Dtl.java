/*
 * Wraps a YFS_WORK_ORDER_ACTIVITY_DTL row through its DB home and reads its serial number.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Work_Order_Activity_DtlDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_WORK_ORDER_ACTIVITY_DTL.
 */
public class YFS_Work_Order_Activity_Dtl extends YFCEntity<YFS_Work_Order_Activity_Dtl> {

	public YFCEntityDBHome<YFS_Work_Order_Activity_Dtl, ?> getDBHomeInstance() {
		return YFS_Work_Order_Activity_DtlDBHome.getInstance();
	}

	/** SERIAL_NO. */
	public String getSerial_No() {
		// Read as text by column name through the inherited getString; it is the only getter added
		// here.
		return getString("SERIAL_NO");
	}
}
