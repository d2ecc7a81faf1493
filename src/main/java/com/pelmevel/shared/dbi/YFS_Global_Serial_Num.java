/*
 * Maps one YFS_GLOBAL_SERIAL_NUM row onto the entity layer; its one member returns that table's DB
 * home, and no columns are exposed.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Global_Serial_NumDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_GLOBAL_SERIAL_NUM.
 */
public class YFS_Global_Serial_Num extends YFCEntity<YFS_Global_Serial_Num> {

	public YFCEntityDBHome<YFS_Global_Serial_Num, ?> getDBHomeInstance() {
		return YFS_Global_Serial_NumDBHome.getInstance();
	}
}
