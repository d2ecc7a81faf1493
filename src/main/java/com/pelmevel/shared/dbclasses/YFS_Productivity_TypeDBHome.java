/*
 * One shared home for YFS_PRODUCTIVITY_TYPE rows, made eagerly and returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Productivity_Type;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PRODUCTIVITY_TYPE.
 */
public class YFS_Productivity_TypeDBHome extends YFCEntityDBHome<YFS_Productivity_Type, YFS_Productivity_Type> {

	private static final YFS_Productivity_TypeDBHome _instance = new YFS_Productivity_TypeDBHome();

	/**
	 * Protected: outside its package and subclasses this home is not built directly but fetched
	 * with getInstance.
	 */
	protected YFS_Productivity_TypeDBHome() {
		super("YFS_PRODUCTIVITY_TYPE", YFS_Productivity_Type.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Productivity_TypeDBHome getInstance() {
		return _instance;
	}
}
