package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ITEM.
 */
public class YFS_Item extends YFCEntity<YFS_Item> {

	public YFCEntityDBHome<YFS_Item, ?> getDBHomeInstance() {
		return YFS_ItemDBHome.getInstance();
	}
}
