/*
 * Pairs the YFS_LABEL_FORMAT table with the YFS_Label_Format row class and hands callers one
 * shared home object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Label_Format;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_LABEL_FORMAT.
 */
public class YFS_Label_FormatDBHome extends YFCEntityDBHome<YFS_Label_Format, YFS_Label_Format> {

	private static final YFS_Label_FormatDBHome _instance = new YFS_Label_FormatDBHome();

	protected YFS_Label_FormatDBHome() {
		// Supplies the table name and row class to the base home's operations.
		super("YFS_LABEL_FORMAT", YFS_Label_Format.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Label_FormatDBHome getInstance() {
		return _instance;
	}
}
