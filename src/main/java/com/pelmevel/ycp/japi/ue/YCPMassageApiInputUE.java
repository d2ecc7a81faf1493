package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key yfs.ue.massageInputBeforeApiCall.class) called with an API's input before the
 * API runs; it may change the input and returns the input to use.
 */
public interface YCPMassageApiInputUE {

	/**
	 * The input the API is to be called with.
	 */
	Document massageInputBeforeApiCall(YFSEnvironment env, Document input, String apiName) throws YFSUserExitException;
}
