package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_Approval_RuleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_Approval_StatusDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_ViolationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_Violation_ReferenceDBHome;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.List;
import java.util.Map;

/**
 * A row of YFS_TRANSACTION_VIOLATION.
 */
public class YFS_Transaction_Violation extends YFCEntity<YFS_Transaction_Violation> {

	public YFCEntityDBHome<YFS_Transaction_Violation, ?> getDBHomeInstance() {
		return YFS_Transaction_ViolationDBHome.getInstance();
	}

	/** TRANSACTION_VIOLATION_KEY. */
	public String getTransaction_Violation_Key() {
		return getString("TRANSACTION_VIOLATION_KEY");
	}

	/** TRANSACTION_INFO_KEY. */
	public String getTransaction_Info_Key() {
		return getString("TRANSACTION_INFO_KEY");
	}

	/** ORDER_APPROVAL_RULE_KEY. */
	public String getOrder_Approval_Rule_Key() {
		return getString("ORDER_APPROVAL_RULE_KEY");
	}

	private YFS_Transaction_Info transaction_Info;
	private boolean transaction_InfoLoaded;

	/**
	 * The Transaction_Info row of TRANSACTION_INFO_KEY, read on first use (null when the key is void
	 * or no row has it).
	 */
	public YFS_Transaction_Info getTransaction_Info() {
		if (!transaction_InfoLoaded) {
			loadtransaction_Info();
		}
		return transaction_Info;
	}

	/**
	 * Sets the related Transaction_Info row (which then is loaded).
	 */
	public void setTransaction_Info(YFS_Transaction_Info value) {
		transaction_Info = value;
		transaction_InfoLoaded = true;
	}

	/**
	 * Tells whether the related Transaction_Info row was loaded or set.
	 */
	public boolean isTransaction_InfoLoaded() {
		return transaction_InfoLoaded;
	}

	/**
	 * Reads the related Transaction_Info row by TRANSACTION_INFO_KEY.
	 */
	protected void loadtransaction_Info() {
		setTransaction_Info(YFCObject.isVoid(getTransaction_Info_Key()) ? null
				: YFS_Transaction_InfoDBHome.getInstance().selectWithPK(getDBContext(), getTransaction_Info_Key()));
	}

	private YFS_Order_Approval_Rule order_Approval_Rule;

	/**
	 * The order approval rule of ORDER_APPROVAL_RULE_KEY, read on first use (null when the key is void
	 * or no row has it).
	 */
	public YFS_Order_Approval_Rule getOrder_Approval_Rule() {
		// Unlike the other related rows, there is no loaded flag. When the key is void, nothing is
		// read. When no row matches, the lookup runs again on each call.
		if (order_Approval_Rule == null && !YFCObject.isVoid(getOrder_Approval_Rule_Key())) {
			order_Approval_Rule = YFS_Order_Approval_RuleDBHome.getInstance().selectWithPK(getDBContext(),
					getOrder_Approval_Rule_Key());
		}
		return order_Approval_Rule;
	}

	private List<YFS_Transaction_Approval_Status> transaction_Approval_StatusList;

	/**
	 * The Transaction_Approval_Status rows with this row's TRANSACTION_VIOLATION_KEY, read on first
	 * use (each gets this row as its parent).
	 */
	public List<YFS_Transaction_Approval_Status> getTransaction_Approval_StatusList() {
		if (transaction_Approval_StatusList == null) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("TRANSACTION_VIOLATION_KEY", "=", getTransaction_Violation_Key());
			transaction_Approval_StatusList = YFS_Transaction_Approval_StatusDBHome.getInstance().listWithWhere(getDBContext(), qb,
					Integer.MAX_VALUE);
			for (YFS_Transaction_Approval_Status row : transaction_Approval_StatusList) {
				// Each status row gets this violation as parent, so it needs no read of its own.
				row.setTransaction_Violation(this);
			}
		}
		return transaction_Approval_StatusList;
	}

	private List<YFS_Transaction_Violation_Reference> transaction_Violation_ReferenceList;

	/**
	 * The Transaction_Violation_Reference rows with this row's TRANSACTION_VIOLATION_KEY, read on
	 * first use (each gets this row as its parent).
	 */
	public List<YFS_Transaction_Violation_Reference> getTransaction_Violation_ReferenceList() {
		if (transaction_Violation_ReferenceList == null) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("TRANSACTION_VIOLATION_KEY", "=", getTransaction_Violation_Key());
			transaction_Violation_ReferenceList = YFS_Transaction_Violation_ReferenceDBHome.getInstance().listWithWhere(getDBContext(), qb,
					Integer.MAX_VALUE);
			for (YFS_Transaction_Violation_Reference row : transaction_Violation_ReferenceList) {
				// Each reference row gets this violation as parent, so it needs no read of its
				// own.
				row.setTransaction_Violation(this);
			}
		}
		return transaction_Violation_ReferenceList;
	}

	/**
	 * Tells whether the violation applies to the references (reference name to value): each of its
	 * references whose name is given has the given value, and at least one name is shared.
	 */
	public boolean isApplicableForReference(Map<String, String> mapReferences) {
		// Example: with the map {A=1, B=2}, a violation with references A=1 applies. So does one
		// with A=1 and C=9, since C is not in the map. One with A=3 does not apply. One with only
		// C=9 shares no name, so it does not apply.
		boolean shared = false;
		for (YFS_Transaction_Violation_Reference ref : getTransaction_Violation_ReferenceList()) {
			if (mapReferences.containsKey(ref.getReference_Name())) {
				if (!YFCObject.equals(mapReferences.get(ref.getReference_Name()),
						ref.getReference_Value())) {
					// One differing value is enough to reject, so the loop stops at once.
					return false;
				}
				shared = true;
			}
		}
		// A violation with no references, or none whose name is in the map, yields false.
		return shared;
	}
}
