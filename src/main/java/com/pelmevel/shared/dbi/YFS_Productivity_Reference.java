/*
 * Binds the YFS_PRODUCTIVITY_REFERENCE row type to its DB home singleton; it adds no column
 * accessors.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Productivity_ReferenceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PRODUCTIVITY_REFERENCE.
 */
public class YFS_Productivity_Reference extends YFCEntity<YFS_Productivity_Reference> {

	public YFCEntityDBHome<YFS_Productivity_Reference, ?> getDBHomeInstance() {
		return YFS_Productivity_ReferenceDBHome.getInstance();
	}
}
