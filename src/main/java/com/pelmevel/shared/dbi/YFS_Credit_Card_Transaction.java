package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Credit_Card_TransactionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CREDIT_CARD_TRANSACTION.
 */
public class YFS_Credit_Card_Transaction extends YFCEntity<YFS_Credit_Card_Transaction> {

	public YFCEntityDBHome<YFS_Credit_Card_Transaction, ?> getDBHomeInstance() {
		return YFS_Credit_Card_TransactionDBHome.getInstance();
	}

	/** The table's code, as entities name their table. */
	public static String getTableCode() {
		// A literal, whereas YFS_Customer asks its home; it has to stay equal to the table the
		// home maps.
		return "YFS_CREDIT_CARD_TRANSACTION";
	}
}
