package com.pelmevel.ycp.pm.server;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Organization maintenance hooks: the extenders that see an organization input before it is
 * saved.
 */
public class YCPOrganizationManager {

	/**
	 * Copy-on-write: each call walks a snapshot, so an extender added during a call applies from
	 * the next one.
	 */
	private static final List<OrganizationManagerExtender> extenders = new CopyOnWriteArrayList<OrganizationManagerExtender>();

	/**
	 * Sees, and may complete, an organization input before it is saved.
	 */
	public interface OrganizationManagerExtender {

		/** Completes the Organization element before it is saved. */
		void beforeManageOrganization(YFSContext ctx, YFCElement organization);
	}

	/**
	 * Registers an extender.
	 */
	public static void addExtender(OrganizationManagerExtender extender) {
		extenders.add(extender);
	}

	/**
	 * Lets every extender, in the order registered, complete the organization input.
	 */
	public static void beforeManageOrganization(YFSContext ctx, YFCElement organization) {
		for (OrganizationManagerExtender e : extenders) {
			// Each extender sees the element as earlier extenders left it. An exception from one
			// stops the rest.
			e.beforeManageOrganization(ctx, organization);
		}
	}
}
