/*
 * Represents one YFS_ORDER_APPROVAL_DETAIL row; its single method returns the table's DBHome
 * through getInstance, and the rest comes from YFCEntity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_Approval_DetailDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORDER_APPROVAL_DETAIL.
 */
public class YFS_Order_Approval_Detail extends YFCEntity<YFS_Order_Approval_Detail> {

	public YFCEntityDBHome<YFS_Order_Approval_Detail, ?> getDBHomeInstance() {
		return YFS_Order_Approval_DetailDBHome.getInstance();
	}
}
