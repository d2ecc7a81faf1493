package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_ReleaseDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORDER_RELEASE.
 */
public class YFS_Order_Release extends YFCEntity<YFS_Order_Release> {

	/**
	 * Ties this row type to the YFS_ORDER_RELEASE home.
	 */
	public YFCEntityDBHome<YFS_Order_Release, ?> getDBHomeInstance() {
		return YFS_Order_ReleaseDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Order_Release newInstance(YFCDBContext ctx) {
		return YFS_Order_ReleaseDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The table code of YFS_ORDER_RELEASE.
	 */
	public static String getTableCode() {
		// Asks the home for the code, unlike YFS_Organization.getTableCode, which returns a fixed
		// string.
		return YFS_Order_ReleaseDBHome.getInstance().getTableCode();
	}
}
