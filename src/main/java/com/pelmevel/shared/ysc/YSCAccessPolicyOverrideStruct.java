package com.pelmevel.shared.ysc;

import java.util.HashMap;
import java.util.Map;

/**
 * The data security column values a user with override permission gave for one entity: the
 * enterprise-side columns and the customer-side columns, each by column name.
 */
public class YSCAccessPolicyOverrideStruct {

	/** Enterprise-side data security columns and their values. */
	public Map<String, String> entityEnterpriseColumns = new HashMap<String, String>();
	/** Customer-side (CUSTOMER, CONTACTID) data security columns and their values. */
	public Map<String, String> entityCustomerColumns = new HashMap<String, String>();
}
