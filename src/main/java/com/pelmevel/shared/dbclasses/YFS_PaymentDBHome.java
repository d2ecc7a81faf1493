/*
 * Single shared home for YFS_PAYMENT rows, created at class initialization and returned by
 * getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Payment;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PAYMENT.
 */
public class YFS_PaymentDBHome extends YFCEntityDBHome<YFS_Payment, YFS_Payment> {

	/**
	 * Static final, so the one object is set before any call to getInstance.
	 */
	private static final YFS_PaymentDBHome _instance = new YFS_PaymentDBHome();

	protected YFS_PaymentDBHome() {
		super("YFS_PAYMENT", YFS_Payment.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_PaymentDBHome getInstance() {
		return _instance;
	}
}
