/*
 * Entity for one row of YFS_CATEGORY that reads its ID and parent key and can load the parent row
 * from the same table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CATEGORY.
 */
public class YFS_Category extends YFCEntity<YFS_Category> {

	public YFCEntityDBHome<YFS_Category, ?> getDBHomeInstance() {
		return YFS_CategoryDBHome.getInstance();
	}

	/** CATEGORY_ID. */
	public String getCategory_Id() {
		return getString("CATEGORY_ID");
	}

	/** PARENT_CATEGORY_KEY. */
	public String getParent_Category_Key() {
		return getString("PARENT_CATEGORY_KEY");
	}

	/** The parent category (PARENT_CATEGORY_KEY), or null for a top category. */
	public YFS_Category getParentCategory() {
		String key = getParent_Category_Key();
		// A null, empty or whitespace-only key counts as no parent and returns null without a
		// lookup; any other key is read as the primary key of another category row.
		return key == null || key.trim().length() == 0 ? null : YFS_CategoryDBHome.getInstance().selectWithPK(getDBContext(), key);
	}
}
