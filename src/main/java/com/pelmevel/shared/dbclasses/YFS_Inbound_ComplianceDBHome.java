/*
 * Hands the base home the YFS_INBOUND_COMPLIANCE table name and entity class and serves one home
 * created at class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inbound_Compliance;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INBOUND_COMPLIANCE.
 */
public class YFS_Inbound_ComplianceDBHome extends YFCEntityDBHome<YFS_Inbound_Compliance, YFS_Inbound_Compliance> {

	/**
	 * Static final, so every caller shares this one object.
	 */
	private static final YFS_Inbound_ComplianceDBHome _instance = new YFS_Inbound_ComplianceDBHome();

	protected YFS_Inbound_ComplianceDBHome() {
		super("YFS_INBOUND_COMPLIANCE", YFS_Inbound_Compliance.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inbound_ComplianceDBHome getInstance() {
		return _instance;
	}
}
