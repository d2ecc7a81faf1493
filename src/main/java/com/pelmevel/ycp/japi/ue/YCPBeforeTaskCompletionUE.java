package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key ycp.ue.beforeRegisterTaskCompletion.class) that is called by registerTaskCompletion before the completion is registered. It receives the API input; an exception it throws stops the completion. Its result is not used.
 */
public interface YCPBeforeTaskCompletionUE {

	/**
	 * A document the API does not use.
	 */
	Document beforeRegisterTaskCompletion(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
