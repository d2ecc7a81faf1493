package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key ycp.ue.getCustomerList.class) that gives the customer list from outside instead of the customer tables. It receives the getCustomerList input and returns the CustomerList document, or null.
 */
public interface YCPGetCustomerListUE {

	/**
	 * The customer list, or null.
	 */
	Document getCustomerList(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
