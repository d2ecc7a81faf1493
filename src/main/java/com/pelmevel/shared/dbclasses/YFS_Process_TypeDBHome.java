/*
 * One eagerly made home for YFS_PROCESS_TYPE rows, shared through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PROCESS_TYPE.
 */
public class YFS_Process_TypeDBHome extends YFCEntityDBHome<YFS_Process_Type, YFS_Process_Type> {

	private static final YFS_Process_TypeDBHome _instance = new YFS_Process_TypeDBHome();

	/**
	 * Protected, so other packages reach this home via getInstance unless they subclass it.
	 */
	protected YFS_Process_TypeDBHome() {
		super("YFS_PROCESS_TYPE", YFS_Process_Type.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Process_TypeDBHome getInstance() {
		return _instance;
	}
}
