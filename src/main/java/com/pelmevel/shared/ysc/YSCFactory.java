package com.pelmevel.shared.ysc;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;

/**
 * Finds the master data of the ysc module.
 */
public class YSCFactory {

	private static final YSCFactory INSTANCE = new YSCFactory();

	/**
	 * The single instance.
	 */
	public static YSCFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The organization with the code as stored, or null; read in the context's transaction
	 * either way, so cached is only a hint.
	 */
	public YFS_Organization getOrganization(YFSContext ctx, String organizationCode, boolean cached) {
		return YCPFactory.getInstance().getOrganization(ctx, organizationCode);
	}
}
