/*
 * Single home for YFS_PRODUCTIVITY_REFERENCE, built when the class initializes and handed to every
 * caller of getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Productivity_Reference;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PRODUCTIVITY_REFERENCE.
 */
public class YFS_Productivity_ReferenceDBHome extends YFCEntityDBHome<YFS_Productivity_Reference, YFS_Productivity_Reference> {

	private static final YFS_Productivity_ReferenceDBHome _instance = new YFS_Productivity_ReferenceDBHome();

	protected YFS_Productivity_ReferenceDBHome() {
		// Passes the table name and the YFS_Productivity_Reference class to the base, which takes
		// that class for both type parameters.
		super("YFS_PRODUCTIVITY_REFERENCE", YFS_Productivity_Reference.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Productivity_ReferenceDBHome getInstance() {
		return _instance;
	}
}
