package com.pelmevel.ycp.datasecurity;

/**
 * Whether the data-security extensions (YCPDSExtensionPointRegistry) are in force.
 */
public class PLTDataSecurityUtil {

	private static final PLTDataSecurityUtil INSTANCE = new PLTDataSecurityUtil();

	/**
	 * Volatile so a switch made on one thread is seen by the others. It starts off (false).
	 */
	private volatile boolean enabled;

	/**
	 * The single instance.
	 */
	public static PLTDataSecurityUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Switches the data-security extensions on or off.
	 */
	public void setDataSecurityExtensionEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Tells whether the data-security extensions are on.
	 */
	public boolean isDataSecurityExtensionEnabled() {
		return enabled;
	}
}
