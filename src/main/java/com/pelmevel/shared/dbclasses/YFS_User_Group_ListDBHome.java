/*
 * Connects YFS_USER_GROUP_LIST with the YFS_User_Group_List entity class and exposes one shared
 * home through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_User_Group_List;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_USER_GROUP_LIST.
 */
public class YFS_User_Group_ListDBHome extends YFCEntityDBHome<YFS_User_Group_List, YFS_User_Group_List> {

	private static final YFS_User_Group_ListDBHome _instance = new YFS_User_Group_ListDBHome();

	protected YFS_User_Group_ListDBHome() {
		// Table name and entity class are handed to the superclass unchanged.
		super("YFS_USER_GROUP_LIST", YFS_User_Group_List.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_User_Group_ListDBHome getInstance() {
		return _instance;
	}
}
