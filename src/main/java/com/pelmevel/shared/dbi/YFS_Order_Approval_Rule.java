package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_Approval_RuleBase;
import com.pelmevel.shared.dbclasses.YFS_ValidationDBHome;
import com.pelmevel.yfc.core.YFCObject;

/**
 * A row of YFS_ORDER_APPROVAL_RULE.
 */
public class YFS_Order_Approval_Rule extends YFS_Order_Approval_RuleBase {

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** DOCUMENT_TYPE. */
	public String getDocument_Type() {
		return getString("DOCUMENT_TYPE");
	}

	/** VALIDATION_KEY. */
	public String getValidation_Key() {
		return getString("VALIDATION_KEY");
	}

	/**
	 * The validation of VALIDATION_KEY, or null when the rule has none.
	 */
	public YFS_Validation getValidation() {
		// A void key returns null without touching the database. Any other key is read again on
		// every call, with no caching.
		return YFCObject.isVoid(getValidation_Key()) ? null
				: YFS_ValidationDBHome.getInstance().selectWithPK(getDBContext(), getValidation_Key());
	}
}
