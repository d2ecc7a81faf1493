package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;

/**
 * The context standalone programs, agents and APIs run in.
 */
public class YCPContext extends YFSContext {

	/**
	 * Opens a context for the given user and program; its transaction starts with the first
	 * statement.
	 */
	public YCPContext(String userId, String progId) {
		// Adds nothing to YFSContext; the user and program IDs go straight to it.
		super(userId, progId);
	}
}
