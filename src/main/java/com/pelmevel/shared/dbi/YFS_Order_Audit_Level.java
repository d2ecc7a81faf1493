/*
 * Represents one YFS_ORDER_AUDIT_LEVEL row; its one method returns the table's DBHome through
 * getInstance, with the rest inherited from YFCEntity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_Audit_LevelDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORDER_AUDIT_LEVEL.
 */
public class YFS_Order_Audit_Level extends YFCEntity<YFS_Order_Audit_Level> {

	public YFCEntityDBHome<YFS_Order_Audit_Level, ?> getDBHomeInstance() {
		return YFS_Order_Audit_LevelDBHome.getInstance();
	}
}
