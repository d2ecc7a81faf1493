/*
 * Ties YFS_ORG_THEME rows to their DB home; every column is reached only through methods inherited
 * from the entity base.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Org_ThemeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORG_THEME.
 */
public class YFS_Org_Theme extends YFCEntity<YFS_Org_Theme> {

	public YFCEntityDBHome<YFS_Org_Theme, ?> getDBHomeInstance() {
		return YFS_Org_ThemeDBHome.getInstance();
	}
}
