package com.pelmevel.shared.ysc;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_User;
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

	/**
	 * The user with the login id, or null; read in the context's transaction either way, so
	 * cached is only a hint.
	 */
	public YFS_User getUser(YFSContext ctx, String loginId, boolean cached) {
		return YCPFactory.getInstance().getUser(ctx, loginId, null);
	}
}
