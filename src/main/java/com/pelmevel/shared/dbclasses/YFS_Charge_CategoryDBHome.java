/*
 * Shared home for YFS_CHARGE_CATEGORY, built once when the class initializes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Charge_Category;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CHARGE_CATEGORY.
 */
public class YFS_Charge_CategoryDBHome extends YFCEntityDBHome<YFS_Charge_Category, YFS_Charge_Category> {

	private static final YFS_Charge_CategoryDBHome _instance = new YFS_Charge_CategoryDBHome();

	protected YFS_Charge_CategoryDBHome() {
		// Hands the table name and the YFS_Charge_Category class to the superclass.
		super("YFS_CHARGE_CATEGORY", YFS_Charge_Category.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Charge_CategoryDBHome getInstance() {
		return _instance;
	}
}
