/*
 * Maps one YFS_DEVICE_TYPE row onto the entity layer; its only member links it to the table's DB
 * home.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Device_TypeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_DEVICE_TYPE.
 */
public class YFS_Device_Type extends YFCEntity<YFS_Device_Type> {

	public YFCEntityDBHome<YFS_Device_Type, ?> getDBHomeInstance() {
		return YFS_Device_TypeDBHome.getInstance();
	}
}
