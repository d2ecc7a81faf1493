package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key ycp.ue.canTaskBeSuggested.class) that has the last word on whether a task
 * found by the task scheduler may be suggested to the user. It receives the task (as its user
 * exit template asks, optionally with the GetNextTask request) and returns an element whose
 * CanTaskBeSuggested attribute is Y or N.
 */
public interface YCPCanTaskBeSuggestedUE {

	/**
	 * Whether the task may be suggested, as the CanTaskBeSuggested attribute of the returned root.
	 */
	Document canTaskBeSuggested(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
