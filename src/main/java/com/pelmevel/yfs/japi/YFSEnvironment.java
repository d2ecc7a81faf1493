package com.pelmevel.yfs.japi;

/**
 * The environment an API is called in: who calls it, from which program.
 */
public interface YFSEnvironment {

	/** The calling user. */
	String getUserId();

	/** The calling program. */
	String getProgId();
}
