/*
 * Binds YFS_ORG_GROUP_OVERRIDE rows to their DB home and adds nothing else, so reads and writes go
 * through the inherited entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Org_Group_OverrideDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORG_GROUP_OVERRIDE.
 */
public class YFS_Org_Group_Override extends YFCEntity<YFS_Org_Group_Override> {

	public YFCEntityDBHome<YFS_Org_Group_Override, ?> getDBHomeInstance() {
		return YFS_Org_Group_OverrideDBHome.getInstance();
	}
}
