/*
 * Binds the YFS_ANSWER_CAPACITY_IMPACT table to its home singleton; no column gets a typed
 * accessor here, so only the inherited methods reach the values.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Answer_Capacity_ImpactDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ANSWER_CAPACITY_IMPACT.
 */
public class YFS_Answer_Capacity_Impact extends YFCEntity<YFS_Answer_Capacity_Impact> {

	public YFCEntityDBHome<YFS_Answer_Capacity_Impact, ?> getDBHomeInstance() {
		return YFS_Answer_Capacity_ImpactDBHome.getInstance();
	}
}
