package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The generated base of a YFS_REGION_SCHEMA row.
 */
public class YFS_Region_SchemaBase extends YFCEntity<YFS_Region_SchemaBase> {

	public YFCEntityDBHome<YFS_Region_SchemaBase, ?> getDBHomeInstance() {
		return YFS_Region_SchemaDBHome.getInstance();
	}

	/**
	 * Tells whether a column of the row changed since it was read or made.
	 */
	public boolean hasChanged() {
		// False only when no attribute is recorded as changed; any one changed column gives true.
		return !getChangedAttributes().isEmpty();
	}
}
