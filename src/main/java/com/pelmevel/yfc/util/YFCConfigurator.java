package com.pelmevel.yfc.util;

import com.pelmevel.yfs.core.YFSSystem;

/**
 * Typed access to the system settings (YFSSystem).
 */
public class YFCConfigurator {

	private static final YFCConfigurator INSTANCE = new YFCConfigurator();
	/**
	 * Standalone until setStandalone(false) is called.
	 */
	private boolean standalone = true;

	/**
	 * The single instance.
	 */
	public static YFCConfigurator getInstance() {
		return INSTANCE;
	}

	/**
	 * The value of a setting, or null.
	 */
	public String getProperty(String key) {
		return YFSSystem.getProperty(key);
	}

	/**
	 * The value of a setting, or the default.
	 */
	public String getProperty(String key, String defaultValue) {
		return YFSSystem.getProperty(key, defaultValue);
	}

	/**
	 * A flag setting (Y or true), or the default when unset.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue) {
		String v = getProperty(key);
		// A blank value counts as unset.
		if (v == null || v.trim().length() == 0) {
			return defaultValue;
		}
		// Case is ignored and surrounding spaces are trimmed. Any other value, such as "N" or
		// "yes", gives false, not the default.
		return "Y".equalsIgnoreCase(v.trim()) || "true".equalsIgnoreCase(v.trim());
	}

	/**
	 * A whole-number setting, or the default when unset.
	 */
	public int getIntProperty(String key, int defaultValue) {
		String v = getProperty(key);
		// A value that is not a number throws NumberFormatException instead of giving the default.
		return v == null || v.trim().length() == 0 ? defaultValue : Integer.parseInt(v.trim());
	}

	/**
	 * Tells whether the process runs outside an application server.
	 */
	public boolean isStandalone() {
		return standalone;
	}

	/**
	 * Marks the process as standalone or as an application server.
	 */
	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}
}
