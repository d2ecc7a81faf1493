/*
 * Maps one YFS_HOLD_TYPE row onto the entity layer, with its DB home as the only member.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Hold_TypeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_HOLD_TYPE.
 */
public class YFS_Hold_Type extends YFCEntity<YFS_Hold_Type> {

	public YFCEntityDBHome<YFS_Hold_Type, ?> getDBHomeInstance() {
		return YFS_Hold_TypeDBHome.getInstance();
	}
}
