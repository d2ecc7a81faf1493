package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Attribute_GroupDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ATTRIBUTE_GROUP.
 */
public class YFS_Attribute_Group extends YFCEntity<YFS_Attribute_Group> {

	public YFCEntityDBHome<YFS_Attribute_Group, ?> getDBHomeInstance() {
		return YFS_Attribute_GroupDBHome.getInstance();
	}
}
