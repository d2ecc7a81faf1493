package com.pelmevel.shared.ycp;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

/**
 * Finds the common master data the business code reads.
 */
public class YCPFactory {

	private static final YCPFactory INSTANCE = new YCPFactory();

	/**
	 * The single instance.
	 */
	public static YCPFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The organization with the code, or null.
	 */
	public YFS_Organization getOrganization(YFSContext ctx, String organizationCode) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", organizationCode);
		return YFS_OrganizationDBHome.getInstance().selectWithWhere(ctx, qb);
	}
}
