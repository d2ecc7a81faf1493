/*
 * Maps one YFS_ORDER_LINE_TYPE row to its DB home and exposes LINE_TYPE as the raw string read
 * through getString.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_Line_TypeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORDER_LINE_TYPE.
 */
public class YFS_Order_Line_Type extends YFCEntity<YFS_Order_Line_Type> {

	public YFCEntityDBHome<YFS_Order_Line_Type, ?> getDBHomeInstance() {
		return YFS_Order_Line_TypeDBHome.getInstance();
	}

	/** LINE_TYPE. */
	public String getLine_Type() {
		return getString("LINE_TYPE");
	}
}
