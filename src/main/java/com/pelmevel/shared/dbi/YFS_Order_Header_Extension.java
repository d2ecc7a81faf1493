package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_Header_ExtensionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORDER_HEADER_EXTENSION: the custom-attribute columns (TEXT_n) of an order.
 */
public class YFS_Order_Header_Extension extends YFCEntity<YFS_Order_Header_Extension> {

	/**
	 * Ties this row type to its table's home; every lookup and save for the row goes through it.
	 */
	public YFCEntityDBHome<YFS_Order_Header_Extension, ?> getDBHomeInstance() {
		return YFS_Order_Header_ExtensionDBHome.getInstance();
	}
}
