package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_OpportunityDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_OPPORTUNITY.
 */
public class YFS_Opportunity extends YFCEntity<YFS_Opportunity> {

	/**
	 * Binds this row type to the YFS_OPPORTUNITY home.
	 */
	public YFCEntityDBHome<YFS_Opportunity, ?> getDBHomeInstance() {
		return YFS_OpportunityDBHome.getInstance();
	}

	/** OPPORTUNITY_KEY. */
	public String getOpportunity_Key() {
		return getString("OPPORTUNITY_KEY");
	}

	/**
	 * The Java type of the column with the XML name, or null for no column.
	 */
	public static Class<?> getAttributeType(String xmlName) {
		// Static lookup in the home's metadata, so it needs no row.
		return attributeTypeOf(YFS_OpportunityDBHome.getInstance(), xmlName);
	}
}
