/*
 * Single shared home for YFS_RES_POOL_CONSMPTN_DTLS, tied to the YFS_Res_Pool_Consmptn_Dtls class
 * and created eagerly.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Res_Pool_Consmptn_Dtls;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_RES_POOL_CONSMPTN_DTLS.
 */
public class YFS_Res_Pool_Consmptn_DtlsDBHome extends YFCEntityDBHome<YFS_Res_Pool_Consmptn_Dtls, YFS_Res_Pool_Consmptn_Dtls> {

	/**
	 * Final, so the object set at class initialization is the one every getInstance call returns.
	 */
	private static final YFS_Res_Pool_Consmptn_DtlsDBHome _instance = new YFS_Res_Pool_Consmptn_DtlsDBHome();

	protected YFS_Res_Pool_Consmptn_DtlsDBHome() {
		super("YFS_RES_POOL_CONSMPTN_DTLS", YFS_Res_Pool_Consmptn_Dtls.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Res_Pool_Consmptn_DtlsDBHome getInstance() {
		return _instance;
	}
}
