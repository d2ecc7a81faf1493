/*
 * Maps one YFS_STATUS_MODIFICATION row. It returns the modification type, status and user group as
 * strings and its two allow flags as booleans.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Status_ModificationDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_STATUS_MODIFICATION.
 */
public class YFS_Status_Modification extends YFCEntity<YFS_Status_Modification> {

	public YFCEntityDBHome<YFS_Status_Modification, ?> getDBHomeInstance() {
		return YFS_Status_ModificationDBHome.getInstance();
	}

	/** MODIFICATION_TYPE. */
	public String getModification_Type() {
		return getString("MODIFICATION_TYPE");
	}

	/** STATUS. */
	public String getStatus() {
		return getString("STATUS");
	}

	/** USERGROUP_ID. */
	public String getUsergroup_Id() {
		return getString("USERGROUP_ID");
	}

	/** Tells whether ALLOW_MODIFICATION is Y. */
	public boolean isAllow_Modification() {
		// Calling equals on the literal means a null column gives false instead of throwing. Only
		// an exact Y gives true, so y or a blank value also give false.
		return "Y".equals(getString("ALLOW_MODIFICATION"));
	}

	/** Tells whether ALLOW_MODIFICATION_IN_OVERRIDE is Y. */
	public boolean isAllow_Modification_In_Override() {
		return "Y".equals(getString("ALLOW_MODIFICATION_IN_OVERRIDE"));
	}
}
