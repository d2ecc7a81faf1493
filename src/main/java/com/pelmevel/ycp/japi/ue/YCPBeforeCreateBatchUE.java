package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key ycp.ue.beforeCreateBatch.class) called before a batch is saved. It receives a
 * Batch element (TaskType, Node, OrganizationCode, EnterpriseCodeForUE and Tasks/Task with TaskId
 * and TaskKey) and returns the batch to create: its TaskType, OrganizationCode and the Task
 * elements that make it up.
 */
public interface YCPBeforeCreateBatchUE {

	/**
	 * The batch to create, in the same form as the input.
	 */
	Document beforeCreateBatch(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
