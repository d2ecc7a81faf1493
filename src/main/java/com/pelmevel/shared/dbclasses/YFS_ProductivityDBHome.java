/*
 * Gives one shared home for the YFS_PRODUCTIVITY table, bound to the YFS_Productivity class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Productivity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PRODUCTIVITY.
 */
public class YFS_ProductivityDBHome extends YFCEntityDBHome<YFS_Productivity, YFS_Productivity> {

	/**
	 * Created once during class initialization and never reassigned, since the field is final.
	 */
	private static final YFS_ProductivityDBHome _instance = new YFS_ProductivityDBHome();

	protected YFS_ProductivityDBHome() {
		super("YFS_PRODUCTIVITY", YFS_Productivity.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_ProductivityDBHome getInstance() {
		return _instance;
	}
}
