/*
 * Represents one YFS_ITEM_UOM_MASTER row: it names the table's DBHome and reads the UOM column as
 * a String through getString, the same column name YFS_Item_UOM reads.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Item_UOM_MasterDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ITEM_UOM_MASTER.
 */
public class YFS_Item_UOM_Master extends YFCEntity<YFS_Item_UOM_Master> {

	public YFCEntityDBHome<YFS_Item_UOM_Master, ?> getDBHomeInstance() {
		return YFS_Item_UOM_MasterDBHome.getInstance();
	}

	/** UOM. */
	public String getUom() {
		return getString("UOM");
	}
}
