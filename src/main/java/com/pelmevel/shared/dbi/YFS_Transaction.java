package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ActivityDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TRANSACTION.
 */
public class YFS_Transaction extends YFCEntity<YFS_Transaction> {

	public YFCEntityDBHome<YFS_Transaction, ?> getDBHomeInstance() {
		return YFS_TransactionDBHome.getInstance();
	}

	/** TRANID. */
	public String getTranid() {
		return getString("TRANID");
	}

	/**
	 * The activity the transaction performs, or null when it has none.
	 */
	public YFS_Activity getActivity() {
		String key = getString("ACTIVITY_KEY");
		// A blank or all-space key gives null without a lookup.
		return key == null || key.trim().length() == 0 ? null : YFS_ActivityDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/**
	 * The code of the activity the transaction performs, or null when it has none.
	 */
	public String getActivity_Code() {
		YFS_Activity activity = getActivity();
		// Each call reads the activity again, so a caller that needs both the row and its code
		// should keep the row rather than call both.
		return activity == null ? null : activity.getActivity_Code();
	}
}
