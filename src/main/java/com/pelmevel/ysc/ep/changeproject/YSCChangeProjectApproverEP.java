package com.pelmevel.ysc.ep.changeproject;

import com.pelmevel.shared.dbclasses.YFS_Change_ProjectDBHome;
import com.pelmevel.shared.dbi.YFS_Change_Project_Approver;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCException;

/**
 * Before a change project approver is inserted or updated: the approver is an existing user of an
 * existing change project.
 */
public class YSCChangeProjectApproverEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		YFS_Change_Project_Approver approver = (YFS_Change_Project_Approver) context;
		// A void key and an unknown project both give YSC91A_0016. The project is checked before
		// the user.
		if (YFCObject.isVoid(approver.getChange_Project_Key())
				|| YFS_Change_ProjectDBHome.getInstance().selectWithPK(env, approver.getChange_Project_Key()) == null) {
			YFCException ex = new YFCException("YSC91A_0016");
			ex.setAttribute("ChangeProjectKey", approver.getChange_Project_Key());
			throw ex;
		}
		// The shared user check is used, so approvers and request users are held to the same rule.
		YSCChangeRequestUserEP.validateUser(env, approver.getUser_ID());
	}
}
