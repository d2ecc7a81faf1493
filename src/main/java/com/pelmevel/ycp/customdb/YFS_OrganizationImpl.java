package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Organization;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The organization bean: the organization owning each configuration level (CatalogOrg,
 * InventoryOrg, Store, ...) of an organization is told by the extenders modules register.
 */
public class YFS_OrganizationImpl extends YFS_Organization {

	/**
	 * Copy-on-write, so extenders may be added while a lookup iterates.
	 */
	private static final List<OrganizationExtender> extenders = new CopyOnWriteArrayList<OrganizationExtender>();

	/**
	 * Tells the organization owning a configuration level of an organization.
	 */
	public interface OrganizationExtender {

		/** The code of the organization owning the level for the organization, or null when the extender does not know the level. */
		String getOrganizationCodeForLevel(YFS_Organization org, String level);
	}

	/**
	 * Registers an extender.
	 */
	public static void addOrganizationExtender(OrganizationExtender extender) {
		extenders.add(extender);
	}

	/**
	 * The code of the organization owning the configuration level for this organization: the
	 * first answer of the extenders, else null.
	 */
	public String getOrganizationCodeForLevel(String level) {
		for (OrganizationExtender e : extenders) {
			// The first non-null answer wins, so registration order decides between extenders that
			// know the same level. An empty string counts as an answer.
			String code = e.getOrganizationCodeForLevel(this, level);
			if (code != null) {
				return code;
			}
		}
		// Also null when no extender is registered.
		return null;
	}
}
