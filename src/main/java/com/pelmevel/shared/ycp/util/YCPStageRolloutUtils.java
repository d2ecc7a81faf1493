package com.pelmevel.shared.ycp.util;

import com.pelmevel.yfs.core.YFSSystem;

/**
 * The rollout version this process runs as when a new release is staged beside the old one: the
 * setting yfs.rollout.version (a number), or null when no staged rollout is going on. Rows that
 * agents process (such as asynchronous requests) are stamped with it, and agents only take rows of
 * their own version.
 */
public class YCPStageRolloutUtils {

	/**
	 * The rollout version of this process, or null when none is set.
	 */
	public static String getRolloutVersion() {
		String version = YFSSystem.getProperty("yfs.rollout.version");
		// A blank or whitespace-only setting counts as unset; a set value is trimmed, so " 3 "
		// gives "3".
		return version == null || version.trim().length() == 0 ? null : version.trim();
	}
}
