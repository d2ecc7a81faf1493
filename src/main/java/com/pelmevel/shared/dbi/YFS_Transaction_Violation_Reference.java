package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Transaction_ViolationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_Violation_ReferenceDBHome;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TRANSACTION_VIOLATION_REFERENCE.
 */
public class YFS_Transaction_Violation_Reference extends YFCEntity<YFS_Transaction_Violation_Reference> {

	/**
	 * Rows of this type are read and written through this home.
	 */
	public YFCEntityDBHome<YFS_Transaction_Violation_Reference, ?> getDBHomeInstance() {
		return YFS_Transaction_Violation_ReferenceDBHome.getInstance();
	}

	/** TRANSACTION_VIOLATION_KEY. */
	public String getTransaction_Violation_Key() {
		return getString("TRANSACTION_VIOLATION_KEY");
	}

	/** REFERENCE_NAME. */
	public String getReference_Name() {
		return getString("REFERENCE_NAME");
	}

	/** REFERENCE_VALUE. */
	public String getReference_Value() {
		return getString("REFERENCE_VALUE");
	}

	/** The validation reference of the row's reference name, once looked up. */
	protected YFS_Validation_Reference validationReference;

	private YFS_Transaction_Violation transaction_Violation;
	private boolean transaction_ViolationLoaded;

	/**
	 * The Transaction_Violation row of TRANSACTION_VIOLATION_KEY, read on first use (null when the key
	 * is void or no row has it).
	 */
	public YFS_Transaction_Violation getTransaction_Violation() {
		// The flag, not a null test, marks the lookup as done, so a key with no row caches null
		// instead of selecting again on every call.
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
		// Setting counts as loading, so a value set here, null included, is kept and the key is
		// never read for it.
		transaction_ViolationLoaded = true;
	}

	/**
	 * Reads the related Transaction_Violation row by TRANSACTION_VIOLATION_KEY.
	 */
	protected void loadtransaction_Violation() {
		// A void key caches null without a select. Otherwise the row is read by primary key.
		setTransaction_Violation(YFCObject.isVoid(getTransaction_Violation_Key()) ? null
				: YFS_Transaction_ViolationDBHome.getInstance().selectWithPK(getDBContext(), getTransaction_Violation_Key()));
	}
}
