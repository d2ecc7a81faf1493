package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key yfs.ue.massageApiOutputBeforeReturning.class) called with an API's output
 * before it is returned to the caller; it returns the output to return.
 */
public interface YCPMassageApiOutputUE {

	/**
	 * The output to return to the caller.
	 */
	Document massageApiOutputBeforeReturning(YFSEnvironment env, Document output, Document input, String apiName) throws YFSUserExitException;
}
