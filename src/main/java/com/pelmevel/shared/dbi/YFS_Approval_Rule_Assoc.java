/*
 * Binds YFS_APPROVAL_RULE_ASSOC rows to their home singleton; no column gets a typed accessor here
 * beyond the inherited ones.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Approval_Rule_AssocDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_APPROVAL_RULE_ASSOC.
 */
public class YFS_Approval_Rule_Assoc extends YFCEntity<YFS_Approval_Rule_Assoc> {

	public YFCEntityDBHome<YFS_Approval_Rule_Assoc, ?> getDBHomeInstance() {
		return YFS_Approval_Rule_AssocDBHome.getInstance();
	}
}
