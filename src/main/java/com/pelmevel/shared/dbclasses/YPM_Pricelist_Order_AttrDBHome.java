/*
 * Supplies the single YFCEntityDBHome for YPM_Pricelist_Order_Attr, built with the name
 * "YPM_PRICELIST_ORDER_ATTR" and reached through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricelist_Order_Attr;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICELIST_ORDER_ATTR.
 */
public class YPM_Pricelist_Order_AttrDBHome extends YFCEntityDBHome<YPM_Pricelist_Order_Attr, YPM_Pricelist_Order_Attr> {

	/**
	 * Built once during class initialization, so every getInstance call returns this same object.
	 */
	private static final YPM_Pricelist_Order_AttrDBHome _instance = new YPM_Pricelist_Order_AttrDBHome();

	protected YPM_Pricelist_Order_AttrDBHome() {
		super("YPM_PRICELIST_ORDER_ATTR", YPM_Pricelist_Order_Attr.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricelist_Order_AttrDBHome getInstance() {
		return _instance;
	}
}
