/*
 * Shared home for YFS_CATEGORY, tied to the YFS_Category entity class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CATEGORY.
 */
public class YFS_CategoryDBHome extends YFCEntityDBHome<YFS_Category, YFS_Category> {

	/**
	 * Built eagerly at class initialization and handed out by getInstance.
	 */
	private static final YFS_CategoryDBHome _instance = new YFS_CategoryDBHome();

	protected YFS_CategoryDBHome() {
		super("YFS_CATEGORY", YFS_Category.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_CategoryDBHome getInstance() {
		return _instance;
	}
}
