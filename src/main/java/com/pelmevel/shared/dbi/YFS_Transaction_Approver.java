package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Transaction_Approval_StatusDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_ApproverDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_InfoDBHome;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

/**
 * A row of YFS_TRANSACTION_APPROVER.
 */
public class YFS_Transaction_Approver extends YFCEntity<YFS_Transaction_Approver> {

	public YFCEntityDBHome<YFS_Transaction_Approver, ?> getDBHomeInstance() {
		return YFS_Transaction_ApproverDBHome.getInstance();
	}

	/** TRANSACTION_APPROVER_KEY. */
	public String getTransaction_Approver_Key() {
		return getString("TRANSACTION_APPROVER_KEY");
	}

	/** TRANSACTION_INFO_KEY. */
	public String getTransaction_Info_Key() {
		return getString("TRANSACTION_INFO_KEY");
	}

	/** APPROVER_GROUP_KEY. */
	public String getApprover_Group_Key() {
		return getString("APPROVER_GROUP_KEY");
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
		// A void key gives null without a lookup; the setter marks the row loaded either way, so
		// the read happens at most once.
		setTransaction_Info(YFCObject.isVoid(getTransaction_Info_Key()) ? null
				: YFS_Transaction_InfoDBHome.getInstance().selectWithPK(getDBContext(), getTransaction_Info_Key()));
	}

	private List<YFS_Transaction_Approval_Status> transaction_Approval_StatusList;

	/**
	 * The Transaction_Approval_Status rows with this row's TRANSACTION_APPROVER_KEY, read on first use
	 * (each gets this row as its parent).
	 */
	public List<YFS_Transaction_Approval_Status> getTransaction_Approval_StatusList() {
		// Null means not yet read. Once read, the list is kept, so rows added to the table later
		// are not seen through this object.
		if (transaction_Approval_StatusList == null) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("TRANSACTION_APPROVER_KEY", "=", getTransaction_Approver_Key());
			transaction_Approval_StatusList = YFS_Transaction_Approval_StatusDBHome.getInstance().listWithWhere(getDBContext(), qb,
					Integer.MAX_VALUE);
			for (YFS_Transaction_Approval_Status row : transaction_Approval_StatusList) {
				// Each status row gets this object as its approver, so its own
				// getTransaction_Approver runs no second read.
				row.setTransaction_Approver(this);
			}
		}
		return transaction_Approval_StatusList;
	}

	/**
	 * Appends the row's audit detail (see getMyAudit) to the element when it has one.
	 */
	public void getAuditXML(YFCElement retVal, String sAuditType) {
		// getMyAudit may give null, and then nothing is appended.
		YFCElement detail = getMyAudit(retVal.getOwnerDocument(), sAuditType, null, false);
		if (detail != null) {
			retVal.appendChild(detail);
		}
	}
}
