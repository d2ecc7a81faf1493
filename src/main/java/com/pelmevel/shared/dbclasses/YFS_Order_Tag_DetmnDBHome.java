/*
 * Links the YFS_ORDER_TAG_DETMN table to the YFS_Order_Tag_Detmn row class and serves one shared
 * home object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Tag_Detmn;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_TAG_DETMN.
 */
public class YFS_Order_Tag_DetmnDBHome extends YFCEntityDBHome<YFS_Order_Tag_Detmn, YFS_Order_Tag_Detmn> {

	/**
	 * Initialized eagerly, so repeated getInstance calls return this same reference.
	 */
	private static final YFS_Order_Tag_DetmnDBHome _instance = new YFS_Order_Tag_DetmnDBHome();

	protected YFS_Order_Tag_DetmnDBHome() {
		super("YFS_ORDER_TAG_DETMN", YFS_Order_Tag_Detmn.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_Tag_DetmnDBHome getInstance() {
		return _instance;
	}
}
