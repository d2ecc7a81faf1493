/*
 * Binds the table name YCS_MANIFEST_UPS_DTL to the entity class YCS_Manifest_Ups_Dtl in a single
 * home, which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YCS_Manifest_Ups_Dtl;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YCS_MANIFEST_UPS_DTL.
 */
public class YCS_Manifest_Ups_DtlDBHome extends YFCEntityDBHome<YCS_Manifest_Ups_Dtl, YCS_Manifest_Ups_Dtl> {

	private static final YCS_Manifest_Ups_DtlDBHome _instance = new YCS_Manifest_Ups_DtlDBHome();

	protected YCS_Manifest_Ups_DtlDBHome() {
		// Passes the table name and its entity class to YFCEntityDBHome, because this class adds
		// no other behaviour of its own.
		super("YCS_MANIFEST_UPS_DTL", YCS_Manifest_Ups_Dtl.class);
	}

	/**
	 * The single instance.
	 */
	public static YCS_Manifest_Ups_DtlDBHome getInstance() {
		return _instance;
	}
}
