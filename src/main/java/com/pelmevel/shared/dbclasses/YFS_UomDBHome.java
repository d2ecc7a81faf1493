/*
 * Maps YFS_UOM to the YFS_Uom class and shares one home through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Uom;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_UOM.
 */
public class YFS_UomDBHome extends YFCEntityDBHome<YFS_Uom, YFS_Uom> {

	private static final YFS_UomDBHome _instance = new YFS_UomDBHome();

	protected YFS_UomDBHome() {
		// Table name and class pass to the superclass as given.
		super("YFS_UOM", YFS_Uom.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_UomDBHome getInstance() {
		return _instance;
	}
}
