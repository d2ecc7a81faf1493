package com.sterlingcommerce.woodstock.util.frame.colony;

import com.pelmevel.yfs.core.YFSSystem;

/**
 * Colony (multi-schema) facts of this installation.
 */
public class ColonyUtil {

	/**
	 * Tells whether the installation runs with several colonies (yfs.multischema.enabled); the
	 * colony topology is not read for this.
	 */
	public static boolean isEnabled() {
		// Only "Y", in any case, enables several colonies. An unset or any other value means one
		// colony.
		return "Y".equalsIgnoreCase(YFSSystem.getProperty("yfs.multischema.enabled"));
	}

	/**
	 * The colony version of this installation (yfs.colony.version).
	 */
	public static String getVersion() {
		// Null when the property is not set.
		return YFSSystem.getProperty("yfs.colony.version");
	}
}
