package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORDER_HEADER.
 */
public class YFS_Order_Header extends YFCEntity<YFS_Order_Header> {

	public YFCEntityDBHome<YFS_Order_Header, ?> getDBHomeInstance() {
		return YFS_Order_HeaderDBHome.getInstance();
	}
}
