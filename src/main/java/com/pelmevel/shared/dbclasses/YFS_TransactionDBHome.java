/*
 * Maps the YFS_TRANSACTION table to the YFS_Transaction entity class and exposes one shared home
 * via getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TRANSACTION.
 */
public class YFS_TransactionDBHome extends YFCEntityDBHome<YFS_Transaction, YFS_Transaction> {

	/**
	 * One object, built when the class initializes.
	 */
	private static final YFS_TransactionDBHome _instance = new YFS_TransactionDBHome();

	protected YFS_TransactionDBHome() {
		super("YFS_TRANSACTION", YFS_Transaction.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_TransactionDBHome getInstance() {
		return _instance;
	}
}
