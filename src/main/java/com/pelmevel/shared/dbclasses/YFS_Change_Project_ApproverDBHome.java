/*
 * One home for YFS_CHANGE_PROJECT_APPROVER, pairing the table name with the
 * YFS_Change_Project_Approver entity class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Change_Project_Approver;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CHANGE_PROJECT_APPROVER.
 */
public class YFS_Change_Project_ApproverDBHome extends YFCEntityDBHome<YFS_Change_Project_Approver, YFS_Change_Project_Approver> {

	/**
	 * Created during class initialization, which the language runs once, so getInstance callers
	 * share it.
	 */
	private static final YFS_Change_Project_ApproverDBHome _instance = new YFS_Change_Project_ApproverDBHome();

	protected YFS_Change_Project_ApproverDBHome() {
		super("YFS_CHANGE_PROJECT_APPROVER", YFS_Change_Project_Approver.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Change_Project_ApproverDBHome getInstance() {
		return _instance;
	}
}
