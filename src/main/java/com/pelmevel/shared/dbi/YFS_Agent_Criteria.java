/*
 * Gives read-only access to an agent's criteria row and looks up its transaction on demand. Each
 * call to getTransaction reads TRANSACTION_KEY and, when a key is present, selects the transaction
 * row by primary key in the entity's own DB context.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Agent_CriteriaDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_AGENT_CRITERIA: the criteria an agent runs with.
 */
public class YFS_Agent_Criteria extends YFCEntity<YFS_Agent_Criteria> {

	public YFCEntityDBHome<YFS_Agent_Criteria, ?> getDBHomeInstance() {
		return YFS_Agent_CriteriaDBHome.getInstance();
	}

	/** CRITERIA_ID. */
	public String getCriteria_Id() {
		return getString("CRITERIA_ID");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** AGENT_CRITERIA_GROUP. */
	public String getAgent_Criteria_Group() {
		return getString("AGENT_CRITERIA_GROUP");
	}

	/** CRITERIA_PARAMETERS. */
	public String getCriteria_Parameters() {
		return getString("CRITERIA_PARAMETERS");
	}

	/**
	 * The transaction of TRANSACTION_KEY, or null.
	 */
	public YFS_Transaction getTransaction() {
		String key = getString("TRANSACTION_KEY");
		// Nothing is cached, so every call runs a fresh primary-key select. A null key skips the
		// query and returns null.
		return key == null ? null : YFS_TransactionDBHome.getInstance().selectWithPK(getDBContext(), key);
	}
}
