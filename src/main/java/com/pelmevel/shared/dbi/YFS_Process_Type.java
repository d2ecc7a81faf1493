/*
 * Wraps a YFS_PROCESS_TYPE row, returning its DB home and reading PROCESS_TYPE_KEY by column name
 * as a string.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PROCESS_TYPE.
 */
public class YFS_Process_Type extends YFCEntity<YFS_Process_Type> {

	public YFCEntityDBHome<YFS_Process_Type, ?> getDBHomeInstance() {
		return YFS_Process_TypeDBHome.getInstance();
	}

	/** PROCESS_TYPE_KEY. */
	public String getProcess_Type_Key() {
		return getString("PROCESS_TYPE_KEY");
	}
}
