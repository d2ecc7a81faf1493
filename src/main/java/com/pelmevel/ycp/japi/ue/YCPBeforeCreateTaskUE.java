package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key ycp.ue.beforeCreateTask.class) that is called by createTask before the task is built. It receives the createTask input and returns the document the API goes on with.
 */
public interface YCPBeforeCreateTaskUE {

	/**
	 * The input createTask goes on with.
	 */
	Document beforeCreateTask(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
