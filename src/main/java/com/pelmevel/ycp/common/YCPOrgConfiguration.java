package com.pelmevel.ycp.common;

import com.pelmevel.shared.dbi.YFS_Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * The organizations whose rows of a configuration table an organization uses (see
 * YCPConfigurationManager.getOrganizationListWithEntity).
 */
public class YCPOrgConfiguration {

	/**
	 * getOrgList hands out this live list, so entries added through it skip the duplicate check of
	 * addOrg.
	 */
	private final List<Object> orgList = new ArrayList<Object>();
	private String tableName;
	private String nodeColumn;
	private String inheritable;
	private boolean extendedMode;
	private String overrideMode;

	/**
	 * The organizations (YFS_Organization rows), nearest first.
	 */
	public List<Object> getOrgList() {
		return orgList;
	}

	/**
	 * Adds an organization to the list unless one of its code is there; null is left out.
	 */
	public void addOrg(YFS_Organization org) {
		if (org == null) {
			return;
		}
		for (Object o : orgList) {
			// Duplicates are judged by organization code, so two row objects for the same code
			// count once; entries that are not organizations are skipped.
			if (o instanceof YFS_Organization && org.getOrganization_Code().equals(((YFS_Organization) o).getOrganization_Code())) {
				return;
			}
		}
		orgList.add(org);
	}

	/** The configuration table whose owners are looked for. */
	public String getTableName() {
		return tableName;
	}

	/** Sets the configuration table whose owners are looked for. */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/** The table's node column, for node-level configuration. */
	public String getNodeColumn() {
		return nodeColumn;
	}

	/** Sets the table's node column. */
	public void setNodeColumn(String nodeColumn) {
		this.nodeColumn = nodeColumn;
	}

	/** Y when the configuration is inherited along the organization chain. */
	public String getInheritable() {
		return inheritable;
	}

	/** Sets whether the configuration is inherited (Y/N). */
	public void setInheritable(String inheritable) {
		this.inheritable = inheritable;
	}

	/** Tells whether DEFAULT is added after the owning organization. */
	public boolean getExtendedMode() {
		return extendedMode;
	}

	/** Sets whether DEFAULT is added after the owning organization. */
	public void setExtendedMode(boolean extendedMode) {
		this.extendedMode = extendedMode;
	}

	/** The override mode: 02 lists every organization passed on the way. */
	public String getOverrideMode() {
		return overrideMode;
	}

	/** Sets the override mode. */
	public void setOverrideMode(String overrideMode) {
		this.overrideMode = overrideMode;
	}
}
