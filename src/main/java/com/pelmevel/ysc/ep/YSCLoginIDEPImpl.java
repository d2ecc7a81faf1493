package com.pelmevel.ysc.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;

/**
 * Before a user is inserted or updated: a user without a display user ID is displayed by its
 * login ID.
 */
public class YSCLoginIDEPImpl implements YCPExtension {

	/**
	 * Sets DISPLAY_USER_ID to LOGINID when it is void.
	 */
	public void contribute(YFSContext ctx, String extensionPoint, Object context) {
		YFCEntity<?> user = (YFCEntity<?>) context;
		// An existing display ID is not overwritten, and a void LOGINID leaves DISPLAY_USER_ID as
		// it is.
		if (YFCObject.isVoid(user.getXMLValue("DISPLAY_USER_ID")) && !YFCObject.isVoid(user.getXMLValue("LOGINID"))) {
			user.setColumnValue("DISPLAY_USER_ID", user.getXMLValue("LOGINID"));
		}
	}
}
