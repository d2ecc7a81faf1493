package com.pelmevel.ysc.config;

import com.pelmevel.util.YFCUtils;

/**
 * How the rule caches reload: in test mode a change only drops a cache, which is loaded again on
 * its next use.
 */
public class YSCCacheExecutionManager {

	/**
	 * Tells whether the process runs in test mode (yfs.testmode=Y).
	 */
	public static boolean isTestMode() {
		// Nothing is kept here; every call asks YFCUtils.
		return YFCUtils.isTestMode();
	}
}
