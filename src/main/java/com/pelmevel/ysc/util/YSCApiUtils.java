package com.pelmevel.ysc.util;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * Helpers for custom APIs and agents called with an environment.
 */
public class YSCApiUtils {

	/**
	 * The context behind the environment.
	 */
	public static YFSContext getContext(YFSEnvironment env) {
		return (YFSContext) env;
	}
}
