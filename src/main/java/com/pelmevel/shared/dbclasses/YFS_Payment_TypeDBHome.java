/*
 * Shares a single home for YFS_PAYMENT_TYPE rows, created once at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Payment_Type;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PAYMENT_TYPE.
 */
public class YFS_Payment_TypeDBHome extends YFCEntityDBHome<YFS_Payment_Type, YFS_Payment_Type> {

	/**
	 * Final and eagerly set, so every getInstance call sees this same object.
	 */
	private static final YFS_Payment_TypeDBHome _instance = new YFS_Payment_TypeDBHome();

	protected YFS_Payment_TypeDBHome() {
		super("YFS_PAYMENT_TYPE", YFS_Payment_Type.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Payment_TypeDBHome getInstance() {
		return _instance;
	}
}
