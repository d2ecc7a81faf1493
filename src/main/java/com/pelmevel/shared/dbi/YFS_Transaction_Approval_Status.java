package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Transaction_Approval_StatusDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_ApproverDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_ViolationDBHome;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TRANSACTION_APPROVAL_STATUS.
 */
public class YFS_Transaction_Approval_Status extends YFCEntity<YFS_Transaction_Approval_Status> {

	public YFCEntityDBHome<YFS_Transaction_Approval_Status, ?> getDBHomeInstance() {
		return YFS_Transaction_Approval_StatusDBHome.getInstance();
	}

	/** TRANSACTION_APPROVAL_STATUS_KEY. */
	public String getTransaction_Approval_Status_Key() {
		return getString("TRANSACTION_APPROVAL_STATUS_KEY");
	}

	/** TRANSACTION_VIOLATION_KEY. */
	public String getTransaction_Violation_Key() {
		return getString("TRANSACTION_VIOLATION_KEY");
	}

	/** TRANSACTION_APPROVER_KEY. */
	public String getTransaction_Approver_Key() {
		return getString("TRANSACTION_APPROVER_KEY");
	}

	/** PREVIOUS_APPROVER_SEQUENCE. */
	public String getPrevious_Approver_Sequence() {
		return getString("PREVIOUS_APPROVER_SEQUENCE");
	}

	/** APPROVER_SEQUENCE, null when unset. */
	public Long getApprover_Sequence() {
		// getLong alone cannot tell an unset column from 0, so the raw value is checked first and
		// null is returned when it is unset.
		return getColumnValue("APPROVER_SEQUENCE") == null ? null : Long.valueOf(getLong("APPROVER_SEQUENCE"));
	}

	private YFS_Transaction_Violation transaction_Violation;
	/**
	 * A separate flag is needed because null is a valid loaded result; without it, a missing row
	 * would be looked up on every call.
	 */
	private boolean transaction_ViolationLoaded;

	/**
	 * The Transaction_Violation row of TRANSACTION_VIOLATION_KEY, read on first use (null when the key
	 * is void or no row has it).
	 */
	public YFS_Transaction_Violation getTransaction_Violation() {
		if (!transaction_ViolationLoaded) {
			loadtransaction_Violation();
		}
		return transaction_Violation;
	}

	/**
	 * Sets the related Transaction_Violation row (which then is loaded).
	 */
	public void setTransaction_Violation(YFS_Transaction_Violation value) {
		transaction_Violation = value;
		// Setting marks the row loaded, so a value given here, even null, is never replaced by a
		// read.
		transaction_ViolationLoaded = true;
	}

	/**
	 * Tells whether the related Transaction_Violation row was loaded or set.
	 */
	public boolean isTransaction_ViolationLoaded() {
		return transaction_ViolationLoaded;
	}

	/**
	 * Reads the related Transaction_Violation row by TRANSACTION_VIOLATION_KEY.
	 */
	protected void loadtransaction_Violation() {
		// Goes through the setter so the loaded flag is raised even when the result is null.
		setTransaction_Violation(YFCObject.isVoid(getTransaction_Violation_Key()) ? null
				: YFS_Transaction_ViolationDBHome.getInstance().selectWithPK(getDBContext(), getTransaction_Violation_Key()));
	}

	private YFS_Transaction_Approver transaction_Approver;
	/**
	 * Same loaded-flag rule as for the violation: null after loading means there is no row.
	 */
	private boolean transaction_ApproverLoaded;

	/**
	 * The Transaction_Approver row of TRANSACTION_APPROVER_KEY, read on first use (null when the key
	 * is void or no row has it).
	 */
	public YFS_Transaction_Approver getTransaction_Approver() {
		if (!transaction_ApproverLoaded) {
			loadtransaction_Approver();
		}
		return transaction_Approver;
	}

	/**
	 * Sets the related Transaction_Approver row (which then is loaded).
	 */
	public void setTransaction_Approver(YFS_Transaction_Approver value) {
		transaction_Approver = value;
		transaction_ApproverLoaded = true;
	}

	/**
	 * Tells whether the related Transaction_Approver row was loaded or set.
	 */
	public boolean isTransaction_ApproverLoaded() {
		return transaction_ApproverLoaded;
	}

	/**
	 * Reads the related Transaction_Approver row by TRANSACTION_APPROVER_KEY.
	 */
	protected void loadtransaction_Approver() {
		// A void key gives null without a lookup; the setter marks the row loaded either way.
		setTransaction_Approver(YFCObject.isVoid(getTransaction_Approver_Key()) ? null
				: YFS_Transaction_ApproverDBHome.getInstance().selectWithPK(getDBContext(), getTransaction_Approver_Key()));
	}
}
