package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_LineDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORDER_LINE.
 */
public class YFS_Order_Line extends YFCEntity<YFS_Order_Line> {

	public YFCEntityDBHome<YFS_Order_Line, ?> getDBHomeInstance() {
		return YFS_Order_LineDBHome.getInstance();
	}
}
