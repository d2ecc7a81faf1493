/*
 * Maps one YFS_DEVICE_TYPE_TEMPLATE row onto the entity layer; its one member returns the home
 * object that serves this table's rows.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Device_Type_TemplateDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_DEVICE_TYPE_TEMPLATE.
 */
public class YFS_Device_Type_Template extends YFCEntity<YFS_Device_Type_Template> {

	public YFCEntityDBHome<YFS_Device_Type_Template, ?> getDBHomeInstance() {
		return YFS_Device_Type_TemplateDBHome.getInstance();
	}
}
