/*
 * Maps one YFS_ENTERPRISE row onto the entity layer and reads its ENTERPRISECODE column by name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_EnterpriseDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ENTERPRISE.
 */
public class YFS_Enterprise extends YFCEntity<YFS_Enterprise> {

	public YFCEntityDBHome<YFS_Enterprise, ?> getDBHomeInstance() {
		return YFS_EnterpriseDBHome.getInstance();
	}

	/** ENTERPRISECODE. */
	public String getEnterprisecode() {
		// Returns whatever getString yields for the column, unchanged.
		return getString("ENTERPRISECODE");
	}
}
