/*
 * Entity for one row of YFS_BATCH_H, with only the home link that every entity class supplies.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Batch_HDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_BATCH_H.
 */
public class YFS_Batch_H extends YFCEntity<YFS_Batch_H> {

	public YFCEntityDBHome<YFS_Batch_H, ?> getDBHomeInstance() {
		return YFS_Batch_HDBHome.getInstance();
	}
}
