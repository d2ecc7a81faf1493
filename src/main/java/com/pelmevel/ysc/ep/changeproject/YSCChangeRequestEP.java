package com.pelmevel.ysc.ep.changeproject;

import com.pelmevel.shared.dbclasses.YFS_Change_ProjectDBHome;
import com.pelmevel.shared.dbi.YFS_Change_Project;
import com.pelmevel.shared.dbi.YFS_Change_Request;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCException;

/**
 * Change requests before they are written. Insert and update: the request belongs to an existing
 * change project that is not published, takes the project's organization when it has none, and a
 * new request starts as draft (1000). Delete: a published request cannot be deleted.
 */
public class YSCChangeRequestEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		YFS_Change_Request request = (YFS_Change_Request) context;
		if (extensionPoint.endsWith("BEFORE_DELETE")) {
			// A delete checks only whether the request is published. The project is not looked up.
			if (request.isPublished()) {
				throw error("YSC91A_0015", request);
			}
			return;
		}
		// A void project key skips the lookup and gives the same YSC91A_0016 as an unknown
		// project.
		YFS_Change_Project project = YFCObject.isVoid(request.getChange_Project_Key()) ? null
				: YFS_Change_ProjectDBHome.getInstance().selectWithPK(env, request.getChange_Project_Key());
		if (project == null) {
			throw error("YSC91A_0016", request);
		}
		// A published project blocks both insert and update of its requests.
		if (project.isPublished()) {
			throw error("YSC91A_0015", request);
		}
		if (YFCObject.isVoid(request.getOrganization_Code())) {
			request.setColumnValue("ORGANIZATION_CODE", project.getOrganization_Code());
		}
		// Draft is set only on insert, so an update with a void status keeps it void.
		if (extensionPoint.endsWith("BEFORE_INSERT") && YFCObject.isVoid(request.getStatus())) {
			request.setStatus("1000");
		}
	}

	/**
	 * Both keys go on every error so the message can name the request and its project.
	 */
	private static YFCException error(String code, YFS_Change_Request request) {
		YFCException ex = new YFCException(code);
		ex.setAttribute("ChangeRequestKey", request.getChange_Request_Key());
		ex.setAttribute("ChangeProjectKey", request.getChange_Project_Key());
		return ex;
	}
}
