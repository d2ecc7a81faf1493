/*
 * Represents one YFS_ORDER_AUDIT row; its only method returns YFS_Order_AuditDBHome through
 * getInstance on each call.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_AuditDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORDER_AUDIT.
 */
public class YFS_Order_Audit extends YFCEntity<YFS_Order_Audit> {

	public YFCEntityDBHome<YFS_Order_Audit, ?> getDBHomeInstance() {
		return YFS_Order_AuditDBHome.getInstance();
	}
}
