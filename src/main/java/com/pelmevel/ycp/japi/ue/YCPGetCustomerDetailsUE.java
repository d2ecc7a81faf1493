package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key ycp.ue.getCustomerDetails.class) that gives a customer's details from outside
 * instead of the customer tables. It receives the customer request (CustomerKey, or CustomerID
 * and OrganizationCode) and returns the Customer document, or null when it knows none.
 */
public interface YCPGetCustomerDetailsUE {

	/**
	 * The customer's details, or null.
	 */
	Document getCustomerDetails(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
