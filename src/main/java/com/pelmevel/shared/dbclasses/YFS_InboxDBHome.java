/*
 * Ties the YFS_INBOX table to its entity class in the base home and serves one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inbox;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INBOX.
 */
public class YFS_InboxDBHome extends YFCEntityDBHome<YFS_Inbox, YFS_Inbox> {

	private static final YFS_InboxDBHome _instance = new YFS_InboxDBHome();

	protected YFS_InboxDBHome() {
		super("YFS_INBOX", YFS_Inbox.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_InboxDBHome getInstance() {
		// Always the object built at class load.
		return _instance;
	}
}
