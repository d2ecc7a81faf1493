package com.pelmevel.ycp.sm.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The login input extension class of each kind of organization (such as HUB), named by string.
 */
public class PLTLoginExtensionRegistry {

	private static final PLTLoginExtensionRegistry INSTANCE = new PLTLoginExtensionRegistry();

	/**
	 * Concurrent map, so registering and reading need no lock. A later registration for the same
	 * type replaces the class name. Null keys or values throw NullPointerException.
	 */
	private final Map<String, String> extensions = new ConcurrentHashMap<String, String>();

	/**
	 * The single registry.
	 */
	public static PLTLoginExtensionRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Names the login extension class of a kind of organization.
	 */
	public void registerExtension(String orgType, String className) {
		extensions.put(orgType, className);
	}

	/**
	 * The login extension class named for a kind of organization, or null.
	 */
	public String getExtension(String orgType) {
		return extensions.get(orgType);
	}
}
