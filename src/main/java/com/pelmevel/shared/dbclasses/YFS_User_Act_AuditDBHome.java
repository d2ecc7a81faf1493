/*
 * Binds YFS_USER_ACT_AUDIT to the YFS_User_Act_Audit entity class and exposes one shared home
 * through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_User_Act_Audit;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_USER_ACT_AUDIT.
 */
public class YFS_User_Act_AuditDBHome extends YFCEntityDBHome<YFS_User_Act_Audit, YFS_User_Act_Audit> {

	/**
	 * Static final, so it is set once when the class initializes.
	 */
	private static final YFS_User_Act_AuditDBHome _instance = new YFS_User_Act_AuditDBHome();

	protected YFS_User_Act_AuditDBHome() {
		super("YFS_USER_ACT_AUDIT", YFS_User_Act_Audit.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_User_Act_AuditDBHome getInstance() {
		return _instance;
	}
}
