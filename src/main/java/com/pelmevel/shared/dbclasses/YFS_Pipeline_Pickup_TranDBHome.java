/*
 * One shared home for the YFS_PIPELINE_PICKUP_TRAN table, made during class initialization and
 * handed out by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Pipeline_Pickup_Tran;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PIPELINE_PICKUP_TRAN.
 */
public class YFS_Pipeline_Pickup_TranDBHome extends YFCEntityDBHome<YFS_Pipeline_Pickup_Tran, YFS_Pipeline_Pickup_Tran> {

	private static final YFS_Pipeline_Pickup_TranDBHome _instance = new YFS_Pipeline_Pickup_TranDBHome();

	protected YFS_Pipeline_Pickup_TranDBHome() {
		// Gives the base the table name and the YFS_Pipeline_Pickup_Tran class, which is also both
		// of its type arguments.
		super("YFS_PIPELINE_PICKUP_TRAN", YFS_Pipeline_Pickup_Tran.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Pipeline_Pickup_TranDBHome getInstance() {
		return _instance;
	}
}
