package com.pelmevel.ycp.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The organizations whose rows of a configuration table an organization uses (see
 * YCPConfigurationManager.getOrganizationListWithEntity).
 */
public class YCPOrgConfiguration {

	private final List<Object> orgList = new ArrayList<Object>();

	/**
	 * The organizations (YFS_Organization rows), nearest first.
	 */
	public List<Object> getOrgList() {
		return orgList;
	}
}
