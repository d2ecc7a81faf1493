/*
 * Binds the YFS_USER_GROUP table to the YFS_User_Group class and hands out one shared home via
 * getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_User_Group;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_USER_GROUP.
 */
public class YFS_User_GroupDBHome extends YFCEntityDBHome<YFS_User_Group, YFS_User_Group> {

	private static final YFS_User_GroupDBHome _instance = new YFS_User_GroupDBHome();

	/**
	 * Protected, so subclasses or package code may create further homes apart from _instance.
	 */
	protected YFS_User_GroupDBHome() {
		super("YFS_USER_GROUP", YFS_User_Group.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_User_GroupDBHome getInstance() {
		return _instance;
	}
}
