package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The generated base of a YFS_REGION row.
 */
public class YFS_RegionBase extends YFCEntity<YFS_RegionBase> {

	public YFCEntityDBHome<YFS_RegionBase, ?> getDBHomeInstance() {
		return YFS_RegionDBHome.getInstance();
	}

	/**
	 * Tells whether a column of the row changed since it was read or made.
	 */
	public boolean hasChanged() {
		// An empty set of changed attributes means false; a single changed column makes this true.
		return !getChangedAttributes().isEmpty();
	}
}
