/*
 * Maps one YFS_INVENTORY_AUDIT row onto the entity layer, with the table's DB home as its single
 * member.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inventory_AuditDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INVENTORY_AUDIT.
 */
public class YFS_Inventory_Audit extends YFCEntity<YFS_Inventory_Audit> {

	public YFCEntityDBHome<YFS_Inventory_Audit, ?> getDBHomeInstance() {
		return YFS_Inventory_AuditDBHome.getInstance();
	}
}
