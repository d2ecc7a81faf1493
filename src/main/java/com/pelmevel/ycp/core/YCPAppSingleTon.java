package com.pelmevel.ycp.core;

import com.pelmevel.yfs.core.YFSSystem;

/**
 * Facts about the process the platform runs in.
 */
public class YCPAppSingleTon {

	/**
	 * Tells whether the platform runs inside an application server (yfs.inappserver=Y).
	 */
	public static boolean isInAppServer() {
		// Compared case-insensitively; an unset property gives false.
		return "Y".equalsIgnoreCase(YFSSystem.getProperty("yfs.inappserver"));
	}
}
