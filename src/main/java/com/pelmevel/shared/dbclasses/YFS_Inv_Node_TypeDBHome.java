/*
 * Connects the YFS_INV_NODE_TYPE table with the YFS_Inv_Node_Type row class and keeps one home
 * object for all callers.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inv_Node_Type;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INV_NODE_TYPE.
 */
public class YFS_Inv_Node_TypeDBHome extends YFCEntityDBHome<YFS_Inv_Node_Type, YFS_Inv_Node_Type> {

	/**
	 * Initialized eagerly with the class, so getInstance never returns null.
	 */
	private static final YFS_Inv_Node_TypeDBHome _instance = new YFS_Inv_Node_TypeDBHome();

	protected YFS_Inv_Node_TypeDBHome() {
		super("YFS_INV_NODE_TYPE", YFS_Inv_Node_Type.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inv_Node_TypeDBHome getInstance() {
		return _instance;
	}
}
