/*
 * One shared home for YFS_CHARGE_TRAN_DIST, made eagerly when the class initializes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Charge_Tran_Dist;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CHARGE_TRAN_DIST.
 */
public class YFS_Charge_Tran_DistDBHome extends YFCEntityDBHome<YFS_Charge_Tran_Dist, YFS_Charge_Tran_Dist> {

	private static final YFS_Charge_Tran_DistDBHome _instance = new YFS_Charge_Tran_DistDBHome();

	protected YFS_Charge_Tran_DistDBHome() {
		// Binds the table name to the YFS_Charge_Tran_Dist class in the superclass.
		super("YFS_CHARGE_TRAN_DIST", YFS_Charge_Tran_Dist.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Charge_Tran_DistDBHome getInstance() {
		return _instance;
	}
}
