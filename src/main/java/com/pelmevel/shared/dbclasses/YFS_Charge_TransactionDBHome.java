/*
 * Ties the YFS_CHARGE_TRANSACTION table name to its entity class in the base home and serves one
 * eagerly built home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Charge_Transaction;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CHARGE_TRANSACTION.
 */
public class YFS_Charge_TransactionDBHome extends YFCEntityDBHome<YFS_Charge_Transaction, YFS_Charge_Transaction> {

	/**
	 * Created once when the class initializes, before any getInstance call returns.
	 */
	private static final YFS_Charge_TransactionDBHome _instance = new YFS_Charge_TransactionDBHome();

	protected YFS_Charge_TransactionDBHome() {
		super("YFS_CHARGE_TRANSACTION", YFS_Charge_Transaction.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Charge_TransactionDBHome getInstance() {
		return _instance;
	}
}
