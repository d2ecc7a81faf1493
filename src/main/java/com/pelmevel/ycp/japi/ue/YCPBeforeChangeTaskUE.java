package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key ycp.ue.beforeChangeTask.class) that is called by changeTask before the task is looked up. It receives the changeTask input and returns the document the API goes on with.
 */
public interface YCPBeforeChangeTaskUE {

	/**
	 * The input changeTask goes on with.
	 */
	Document beforeChangeTask(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
