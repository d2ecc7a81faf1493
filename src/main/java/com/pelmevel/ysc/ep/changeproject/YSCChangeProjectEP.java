package com.pelmevel.ysc.ep.changeproject;

import com.pelmevel.shared.dbi.YFS_Change_Project;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;

/**
 * Change projects before they are written. Insert: ID and organization are required and a new
 * project starts as draft (1000). Insert and update: the status must be one the project knows,
 * and while the project is not (being) published the acting user must be allowed to manage it.
 * Delete: the default project and any project past draft cannot be deleted.
 */
public class YSCChangeProjectEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		YFS_Change_Project project = (YFS_Change_Project) context;
		if (extensionPoint.endsWith("BEFORE_DELETE")) {
			String stored = project.getOldStatus();
			// The stored status decides, so a status changed in this same write does not allow the
			// delete. A void stored status is allowed unless the project is the default one.
			if (project.isDefaultChangeProject() || (!YFCObject.isVoid(stored) && !"1000".equals(stored))) {
				project.throwException("YSC91A_0012");
			}
			return;
		}
		if (extensionPoint.endsWith("BEFORE_INSERT")) {
			if (YFCObject.isVoid(project.getChange_Project_ID()) || YFCObject.isVoid(project.getOrganization_Code())) {
				project.throwException("YSC91A_0013");
			}
			// Draft is filled in before the status check, so a new project without a status passes
			// it.
			if (YFCObject.isVoid(project.getStatus())) {
				project.setStatus("1000");
			}
		}
		if (!project.getValidStatuses().containsKey(project.getStatus())) {
			project.throwException("YSC91A_0014");
		}
		// The user check runs only when the project asks for it.
		if (project.shouldUpdateOrValidateUser()) {
			project.validateUserForOperation();
		}
	}
}
