/*
 * Provides one home for YFS_PAYMENT_CARD_TYPE, bound to the YFS_Payment_Card_Type row class and
 * built when the class is initialized.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Payment_Card_Type;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PAYMENT_CARD_TYPE.
 */
public class YFS_Payment_Card_TypeDBHome extends YFCEntityDBHome<YFS_Payment_Card_Type, YFS_Payment_Card_Type> {

	private static final YFS_Payment_Card_TypeDBHome _instance = new YFS_Payment_Card_TypeDBHome();

	/**
	 * Not public: other code reaches the home through getInstance.
	 */
	protected YFS_Payment_Card_TypeDBHome() {
		super("YFS_PAYMENT_CARD_TYPE", YFS_Payment_Card_Type.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Payment_Card_TypeDBHome getInstance() {
		return _instance;
	}
}
