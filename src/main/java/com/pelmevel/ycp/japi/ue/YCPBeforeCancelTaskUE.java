package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key ycp.ue.beforeCancelTask.class) that is called by cancelTask before the task is looked up. It receives the cancelTask input and returns the document the API goes on with.
 */
public interface YCPBeforeCancelTaskUE {

	/**
	 * The input cancelTask goes on with.
	 */
	Document beforeCancelTask(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
