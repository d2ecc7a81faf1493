/*
 * Ties YFS_CUSTOMER_ASSIGNMENT_LOOKUP rows to their DB home, so YFCEntity can read and write them;
 * it declares no columns itself.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Customer_Assignment_LookupDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CUSTOMER_ASSIGNMENT_LOOKUP.
 */
public class YFS_Customer_Assignment_Lookup extends YFCEntity<YFS_Customer_Assignment_Lookup> {

	public YFCEntityDBHome<YFS_Customer_Assignment_Lookup, ?> getDBHomeInstance() {
		return YFS_Customer_Assignment_LookupDBHome.getInstance();
	}
}
