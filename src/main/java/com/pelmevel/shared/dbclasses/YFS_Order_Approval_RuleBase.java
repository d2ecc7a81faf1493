package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The generated base of a YFS_ORDER_APPROVAL_RULE row.
 */
public class YFS_Order_Approval_RuleBase extends YFCEntity<YFS_Order_Approval_RuleBase> {

	public YFCEntityDBHome<YFS_Order_Approval_RuleBase, ?> getDBHomeInstance() {
		// Returns the shared home singleton, so every row of this type goes through one home
		// object.
		return YFS_Order_Approval_RuleDBHome.getInstance();
	}

	/**
	 * Tells whether a column of the row changed since it was read or made.
	 */
	public boolean hasChanged() {
		return !getChangedAttributes().isEmpty();
	}
}
