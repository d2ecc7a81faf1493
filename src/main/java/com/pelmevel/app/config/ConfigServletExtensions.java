package com.pelmevel.app.config;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The extenders of the configuration servlet's answer: each may add to the user information
 * it returns.
 */
public class ConfigServletExtensions {

	/**
	 * Copy-on-write, so an extender added during addUserInformation does not disturb the loop,
	 * which also will not see it.
	 */
	private static final List<ConfigServletExtender> extenders = new CopyOnWriteArrayList<ConfigServletExtender>();

	/**
	 * Adds to the user information of the configuration servlet.
	 */
	public interface ConfigServletExtender {

		/**
		 * Adds attributes to the user information element for the user's organization.
		 */
		void addUserInformation(YFCElement root, YFSContext ctx, String organization);
	}

	/**
	 * Registers an extender.
	 */
	public static void addExtender(ConfigServletExtender extender) {
		extenders.add(extender);
	}

	/**
	 * Lets every extender, in the order registered, add to the user information.
	 */
	public static void addUserInformation(YFCElement root, YFSContext ctx, String organization) {
		// An exception from one extender skips the later ones and reaches the caller.
		for (ConfigServletExtender e : extenders) {
			e.addUserInformation(root, ctx, organization);
		}
	}
}
