package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

/**
 * User exit (key ycp.ue.beforePurge.class) that the purge agents call before they delete a
 * record: it is told the table code and the key of the record, and may keep copies of it.
 */
public interface YCPBeforePurgeUE {

	/**
	 * Called before the record of the given table code and key is purged.
	 */
	void beforePurge(YFSEnvironment env, String tableCode, String key) throws YFSUserExitException;
}
