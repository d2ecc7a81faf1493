/*
 * Binds YFS_ORDER_TAG_DETMN rows to their DB home; all column access goes through the inherited
 * entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_Tag_DetmnDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORDER_TAG_DETMN.
 */
public class YFS_Order_Tag_Detmn extends YFCEntity<YFS_Order_Tag_Detmn> {

	public YFCEntityDBHome<YFS_Order_Tag_Detmn, ?> getDBHomeInstance() {
		return YFS_Order_Tag_DetmnDBHome.getInstance();
	}
}
