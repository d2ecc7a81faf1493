/*
 * One home for YFS_PRICE_PROGRAM, bound to the YFS_Price_Program class and shared through
 * getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Price_Program;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PRICE_PROGRAM.
 */
public class YFS_Price_ProgramDBHome extends YFCEntityDBHome<YFS_Price_Program, YFS_Price_Program> {

	private static final YFS_Price_ProgramDBHome _instance = new YFS_Price_ProgramDBHome();

	/**
	 * Protected, so code outside the package and subclasses goes through getInstance.
	 */
	protected YFS_Price_ProgramDBHome() {
		super("YFS_PRICE_PROGRAM", YFS_Price_Program.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Price_ProgramDBHome getInstance() {
		return _instance;
	}
}
