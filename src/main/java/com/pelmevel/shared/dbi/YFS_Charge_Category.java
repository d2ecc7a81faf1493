/*
 * Entity for one row of YFS_CHARGE_CATEGORY, with only its home link.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Charge_CategoryDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CHARGE_CATEGORY.
 */
public class YFS_Charge_Category extends YFCEntity<YFS_Charge_Category> {

	public YFCEntityDBHome<YFS_Charge_Category, ?> getDBHomeInstance() {
		return YFS_Charge_CategoryDBHome.getInstance();
	}
}
