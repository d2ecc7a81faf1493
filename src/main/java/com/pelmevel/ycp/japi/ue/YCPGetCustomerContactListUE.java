package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key ycp.ue.getCustomerContactList.class) that gives a customer's contact list from outside instead of the customer tables. It receives the getCustomerContactList input and returns the CustomerContactList document, or null.
 */
public interface YCPGetCustomerContactListUE {

	/**
	 * The contact list, or null.
	 */
	Document getCustomerContactList(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
