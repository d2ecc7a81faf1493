/*
 * Maps one YFS_TASK_TYPE_RES_POOL row. YFS_Task_Type.getTask_Type_Resource_PoolList lists these
 * rows by TASK_TYPE_KEY, and getResource_Pool_Key gives each row's pool key.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Task_Type_Res_PoolDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TASK_TYPE_RES_POOL.
 */
public class YFS_Task_Type_Res_Pool extends YFCEntity<YFS_Task_Type_Res_Pool> {

	public YFCEntityDBHome<YFS_Task_Type_Res_Pool, ?> getDBHomeInstance() {
		return YFS_Task_Type_Res_PoolDBHome.getInstance();
	}

	/** RESOURCE_POOL_KEY. */
	public String getResource_Pool_Key() {
		return getString("RESOURCE_POOL_KEY");
	}
}
