package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key ycp.ue.determineTaskType.class) that picks the task type of a task being
 * recorded. It receives a TaskType element with Loginid, ActivityCode and OrganizationCode and
 * returns an element whose TaskType attribute is the type to use (void: the default choice).
 */
public interface YCPDetermineTaskTypeUE {

	/**
	 * The task type, as the TaskType attribute of the returned root.
	 */
	Document determineTaskType(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
