/*
 * Shared home for YFS_CHANGE_PROJECT, made once at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Change_Project;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CHANGE_PROJECT.
 */
public class YFS_Change_ProjectDBHome extends YFCEntityDBHome<YFS_Change_Project, YFS_Change_Project> {

	private static final YFS_Change_ProjectDBHome _instance = new YFS_Change_ProjectDBHome();

	protected YFS_Change_ProjectDBHome() {
		// Passes the customdb implementation class, named in full, instead of the
		// YFS_Change_Project type in the generics.
		super("YFS_CHANGE_PROJECT", com.pelmevel.ysc.customdb.YFS_Change_ProjectImpl.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Change_ProjectDBHome getInstance() {
		return _instance;
	}
}
