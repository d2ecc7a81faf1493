/*
 * Joins the YFS_NEGOTIATION_HDR table to the YFS_Negotiation_Hdr row class and keeps one home
 * object for all callers.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Negotiation_Hdr;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_NEGOTIATION_HDR.
 */
public class YFS_Negotiation_HdrDBHome extends YFCEntityDBHome<YFS_Negotiation_Hdr, YFS_Negotiation_Hdr> {

	private static final YFS_Negotiation_HdrDBHome _instance = new YFS_Negotiation_HdrDBHome();

	protected YFS_Negotiation_HdrDBHome() {
		// Gives YFCEntityDBHome the table name and row class to operate on.
		super("YFS_NEGOTIATION_HDR", YFS_Negotiation_Hdr.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Negotiation_HdrDBHome getInstance() {
		return _instance;
	}
}
