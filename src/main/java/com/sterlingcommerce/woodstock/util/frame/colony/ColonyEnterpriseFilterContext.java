package com.sterlingcommerce.woodstock.util.frame.colony;

import java.util.List;

/**
 * The context of the extension point that narrows the enterprises an enterprise agent runs for
 * to those of one colony.
 */
public class ColonyEnterpriseFilterContext {

	/** The extension point's name. */
	public static final String EP_COLONY_ENTERPRISE_FILTER = "ColonyEnterpriseFilterContext.EP_COLONY_ENTERPRISE_FILTER";

	/** The enterprises (YFS_Enterprise); an extension replaces it with those it keeps. */
	public List enterpriseList;
	/** The colony the agent runs for, or null for all. */
	public String colonyId;

	/**
	 * The context for a list of enterprises and a colony.
	 */
	public ColonyEnterpriseFilterContext(List enterpriseList, String colonyId) {
		// The list is stored as given, not copied. An extension that changes it in place changes
		// the caller's list too.
		this.enterpriseList = enterpriseList;
		this.colonyId = colonyId;
	}
}
