/*
 * Wraps a YFS_ATP_RULES row and exposes its ATP_RULE column as read-only text, with the home
 * singleton identifying the table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Atp_RulesDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ATP_RULES.
 */
public class YFS_Atp_Rules extends YFCEntity<YFS_Atp_Rules> {

	public YFCEntityDBHome<YFS_Atp_Rules, ?> getDBHomeInstance() {
		return YFS_Atp_RulesDBHome.getInstance();
	}

	/** ATP_RULE. */
	public String getAtp_Rule() {
		return getString("ATP_RULE");
	}
}
