/*
 * Represents one YFS_INVENTORY_TAG row; its one method returns the table's DBHome through
 * getInstance, and the rest comes from YFCEntity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inventory_TagDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INVENTORY_TAG.
 */
public class YFS_Inventory_Tag extends YFCEntity<YFS_Inventory_Tag> {

	public YFCEntityDBHome<YFS_Inventory_Tag, ?> getDBHomeInstance() {
		return YFS_Inventory_TagDBHome.getInstance();
	}
}
