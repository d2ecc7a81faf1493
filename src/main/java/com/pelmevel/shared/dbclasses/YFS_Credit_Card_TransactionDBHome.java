/*
 * Gives the base home the YFS_CREDIT_CARD_TRANSACTION table name and entity class and exposes a
 * single shared home object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Credit_Card_Transaction;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CREDIT_CARD_TRANSACTION.
 */
public class YFS_Credit_Card_TransactionDBHome extends YFCEntityDBHome<YFS_Credit_Card_Transaction, YFS_Credit_Card_Transaction> {

	private static final YFS_Credit_Card_TransactionDBHome _instance = new YFS_Credit_Card_TransactionDBHome();

	protected YFS_Credit_Card_TransactionDBHome() {
		super("YFS_CREDIT_CARD_TRANSACTION", YFS_Credit_Card_Transaction.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Credit_Card_TransactionDBHome getInstance() {
		// Returns the object built during class initialization, so this method never creates a new
		// home.
		return _instance;
	}
}
