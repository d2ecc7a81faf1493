package com.pelmevel.ysc.ep.changeproject;

import com.pelmevel.shared.dbi.YFS_Change_Request_Assignment;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;

/**
 * Before a change request assignment is inserted or updated: it assigns an existing user to an
 * existing change request, and carries that request's change project.
 */
public class YSCChangeRequestAssignmentEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		YFS_Change_Request_Assignment assignment = (YFS_Change_Request_Assignment) context;
		// The request is checked before the user. Its change project overwrites any project the
		// row already carries.
		YSCChangeRequestUserEP.fillChangeProject(env, assignment, assignment.getChange_Request_Key());
		YSCChangeRequestUserEP.validateUser(env, assignment.getUser_ID());
	}
}
