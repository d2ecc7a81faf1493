/*
 * Binds YFS_PAYMENT_RULE rows to their DB home and reads ORGANIZATION_CODE and PAYMENT_RULE_ID as
 * raw strings through getString; no setters are declared, so writes use inherited methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Payment_RuleDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PAYMENT_RULE.
 */
public class YFS_Payment_Rule extends YFCEntity<YFS_Payment_Rule> {

	public YFCEntityDBHome<YFS_Payment_Rule, ?> getDBHomeInstance() {
		return YFS_Payment_RuleDBHome.getInstance();
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** PAYMENT_RULE_ID. */
	public String getPayment_Rule_Id() {
		return getString("PAYMENT_RULE_ID");
	}
}
