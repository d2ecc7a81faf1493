package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_Approval_RuleDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORDER_APPROVAL_RULE.
 */
public class YFS_Order_Approval_Rule extends YFCEntity<YFS_Order_Approval_Rule> {

	public YFCEntityDBHome<YFS_Order_Approval_Rule, ?> getDBHomeInstance() {
		return YFS_Order_Approval_RuleDBHome.getInstance();
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** DOCUMENT_TYPE. */
	public String getDocument_Type() {
		return getString("DOCUMENT_TYPE");
	}
}
