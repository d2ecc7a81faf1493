package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Transaction_ApproverDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_ViolationDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.List;

/**
 * A row of YFS_TRANSACTION_INFO.
 */
public class YFS_Transaction_Info extends YFCEntity<YFS_Transaction_Info> {

	public YFCEntityDBHome<YFS_Transaction_Info, ?> getDBHomeInstance() {
		return YFS_Transaction_InfoDBHome.getInstance();
	}

	/** TRANSACTION_INFO_KEY. */
	public String getTransaction_Info_Key() {
		return getString("TRANSACTION_INFO_KEY");
	}

	private List<YFS_Transaction_Violation> transaction_ViolationList;

	/**
	 * The Transaction_Violation rows with this row's TRANSACTION_INFO_KEY, read on first use (each
	 * gets this row as its parent).
	 */
	public List<YFS_Transaction_Violation> getTransaction_ViolationList() {
		// Read once and kept; later calls return the same list without a query.
		if (transaction_ViolationList == null) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("TRANSACTION_INFO_KEY", "=", getTransaction_Info_Key());
			transaction_ViolationList = YFS_Transaction_ViolationDBHome.getInstance().listWithWhere(getDBContext(), qb,
					Integer.MAX_VALUE);
			for (YFS_Transaction_Violation row : transaction_ViolationList) {
				// Setting this row as parent spares each violation a lookup of the same info row.
				row.setTransaction_Info(this);
			}
		}
		return transaction_ViolationList;
	}

	private List<YFS_Transaction_Approver> transaction_ApproverList;

	/**
	 * The Transaction_Approver rows with this row's TRANSACTION_INFO_KEY, read on first use (each gets
	 * this row as its parent).
	 */
	public List<YFS_Transaction_Approver> getTransaction_ApproverList() {
		if (transaction_ApproverList == null) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("TRANSACTION_INFO_KEY", "=", getTransaction_Info_Key());
			transaction_ApproverList = YFS_Transaction_ApproverDBHome.getInstance().listWithWhere(getDBContext(), qb,
					Integer.MAX_VALUE);
			for (YFS_Transaction_Approver row : transaction_ApproverList) {
				// As with the violations, each approver gets this row as parent and needs no read
				// of its own.
				row.setTransaction_Info(this);
			}
		}
		return transaction_ApproverList;
	}
}
