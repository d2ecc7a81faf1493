package com.pelmevel.ysc.ep.changeproject;

import com.pelmevel.shared.dbclasses.YFS_Change_RequestDBHome;
import com.pelmevel.shared.dbi.YFS_Change_Request;
import com.pelmevel.shared.dbi.YFS_Change_Request_User;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.util.YFCException;

/**
 * Users of a change request. Insert and update: an existing user on an existing change request,
 * carrying that request's change project. Delete: users cannot be taken off a published request.
 */
public class YSCChangeRequestUserEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		YFS_Change_Request_User user = (YFS_Change_Request_User) context;
		if (extensionPoint.endsWith("BEFORE_DELETE")) {
			// An unknown request does not block the delete; only a published one does.
			YFS_Change_Request request = YFCObject.isVoid(user.getChange_Request_Key()) ? null
					: YFS_Change_RequestDBHome.getInstance().selectWithPK(env, user.getChange_Request_Key());
			if (request != null && request.isPublished()) {
				YFCException ex = new YFCException("YSC91A_0015");
				ex.setAttribute("ChangeRequestKey", user.getChange_Request_Key());
				throw ex;
			}
			return;
		}
		// The request and project are checked before the user, as in the assignment check.
		fillChangeProject(env, user, user.getChange_Request_Key());
		validateUser(env, user.getUser_ID());
	}

	/**
	 * Requires the change request and gives the row the request's change project.
	 */
	static void fillChangeProject(YFSContext env, YFCEntity<?> row, String changeRequestKey) {
		YFS_Change_Request request = YFCObject.isVoid(changeRequestKey) ? null
				: YFS_Change_RequestDBHome.getInstance().selectWithPK(env, changeRequestKey);
		if (request == null) {
			YFCException ex = new YFCException("YSC91A_0017");
			ex.setAttribute("ChangeRequestKey", changeRequestKey);
			throw ex;
		}
		row.setColumnValue("CHANGE_PROJECT_KEY", request.getChange_Project_Key());
	}

	/**
	 * Requires a user of that login ID.
	 */
	static void validateUser(YFSContext env, String userId) {
		// A void user ID and an unknown user both throw YSC91A_0018, with the ID given as it was.
		if (YFCObject.isVoid(userId) || YCPFactory.getInstance().findUser(env, userId, null) == null) {
			YFCException ex = new YFCException("YSC91A_0018");
			ex.setAttribute("UserID", userId);
			throw ex;
		}
	}
}
