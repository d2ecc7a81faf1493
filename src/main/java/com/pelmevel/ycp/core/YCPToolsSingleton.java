package com.pelmevel.ycp.core;

/**
 * Tells whether this process is a tools process (an installer, a migration or a build tool)
 * rather than a runtime one: the system property yfs.tools.jvm=Y.
 */
public class YCPToolsSingleton {

	/**
	 * True in a tools process.
	 */
	public static boolean getIsToolsJVM() {
		// Y in any case counts; an unset property means a runtime process.
		return "Y".equalsIgnoreCase(System.getProperty("yfs.tools.jvm"));
	}
}
