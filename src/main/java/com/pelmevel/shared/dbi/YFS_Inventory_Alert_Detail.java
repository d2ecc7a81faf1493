/*
 * Maps one YFS_INVENTORY_ALERT_DETAIL row onto the entity layer; its only member returns the home
 * object for that table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inventory_Alert_DetailDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INVENTORY_ALERT_DETAIL.
 */
public class YFS_Inventory_Alert_Detail extends YFCEntity<YFS_Inventory_Alert_Detail> {

	public YFCEntityDBHome<YFS_Inventory_Alert_Detail, ?> getDBHomeInstance() {
		return YFS_Inventory_Alert_DetailDBHome.getInstance();
	}
}
