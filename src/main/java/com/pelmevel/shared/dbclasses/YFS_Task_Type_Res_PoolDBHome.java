/*
 * Binds the YFS_TASK_TYPE_RES_POOL table to the YFS_Task_Type_Res_Pool entity class and shares one
 * home through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Task_Type_Res_Pool;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TASK_TYPE_RES_POOL.
 */
public class YFS_Task_Type_Res_PoolDBHome extends YFCEntityDBHome<YFS_Task_Type_Res_Pool, YFS_Task_Type_Res_Pool> {

	/**
	 * Created eagerly at class initialization, so getInstance does no work beyond returning it.
	 */
	private static final YFS_Task_Type_Res_PoolDBHome _instance = new YFS_Task_Type_Res_PoolDBHome();

	protected YFS_Task_Type_Res_PoolDBHome() {
		super("YFS_TASK_TYPE_RES_POOL", YFS_Task_Type_Res_Pool.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Task_Type_Res_PoolDBHome getInstance() {
		return _instance;
	}
}
