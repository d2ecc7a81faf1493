package com.pelmevel.yfc.util;

/**
 * Whether application context information (the calling application's keys) is tracked on
 * contexts.
 */
public class AppContextInfoUtil {

	/**
	 * volatile, so a switch made on one thread is seen by the others. Off until it is enabled.
	 */
	private static volatile boolean enabled;

	/**
	 * Switches application context tracking on or off.
	 */
	public static void enableAppContext(boolean enable) {
		enabled = enable;
	}

	/**
	 * Tells whether application context tracking is on.
	 */
	public static boolean isAppContextEnabled() {
		return enabled;
	}
}
