/*
 * Joins the YFS_ITEM_NODE_VELOCITY table to the YFS_Item_Node_Velocity row class and keeps one
 * home object that getInstance returns.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item_Node_Velocity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ITEM_NODE_VELOCITY.
 */
public class YFS_Item_Node_VelocityDBHome extends YFCEntityDBHome<YFS_Item_Node_Velocity, YFS_Item_Node_Velocity> {

	/**
	 * Created once at class initialization, so all callers see this same object.
	 */
	private static final YFS_Item_Node_VelocityDBHome _instance = new YFS_Item_Node_VelocityDBHome();

	protected YFS_Item_Node_VelocityDBHome() {
		super("YFS_ITEM_NODE_VELOCITY", YFS_Item_Node_Velocity.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Item_Node_VelocityDBHome getInstance() {
		return _instance;
	}
}
