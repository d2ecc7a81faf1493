package com.pelmevel.ysc.business.changeproject;

import com.pelmevel.shared.dbclasses.YFS_Change_ProjectDBHome;
import com.pelmevel.shared.dbi.YFS_Change_Project;
import com.pelmevel.shared.dbi.YFS_Change_Request;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import org.w3c.dom.Document;

/**
 * Input of manageChangeProject before the ChangeProject entity API writes it. A project given by
 * ChangeProjectID and OrganizationCode without its key is found by them (a new one is left to
 * the entity API). A status change of an existing project runs the project's rules on its change
 * requests, which are saved here: 1100 from draft opens the draft
 * requests, 1200 approves (the project needs an entity change), 1400 rejects, and 1300 publishes
 * a publishable project, deleting its entity locks.
 */
public class YSCChangeProjectManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCChangeProjectManager.class);

	/**
	 * Checks and completes the ChangeProject input in place, running the status rules of an
	 * existing project whose status the input changes. Deletions are left to the entity API.
	 */
	public static void validateAndDefaultManageChangeProjectInput(YFSContext ctx, Document docInput) {
		cat.beginTimer("validateAndDefaultManageChangeProjectInput");
		try {
			YFCElement in = YFCDocument.getDocumentFor(docInput).getDocumentElement();
			// Deletions are left entirely to the entity API.
			if ("Delete".equalsIgnoreCase(in.getAttribute("Operation"))) {
				return;
			}
			YFS_Change_Project project = findProject(ctx, in);
			if (project == null) {
				// A project not stored yet is left to the entity API to create.
				return;
			}
			// The key is written back so that the entity API updates this project instead of
			// adding one.
			in.setAttribute("ChangeProjectKey", project.getChange_Project_Key());
			String newStatus = in.getAttribute("Status");
			// Without a status change, no rules run and ManageUserID is not set on the project.
			if (YFCObject.isVoid(newStatus) || YFCObject.equals(newStatus, project.getStatus())) {
				return;
			}
			if (!YFCObject.isVoid(in.getAttribute("ManageUserID"))) {
				// This is set on the project before the status rules run.
				project.setColumnValue("MANAGE_USER_ID", in.getAttribute("ManageUserID"));
			}
			if (cat.isDebugEnabled()) {
				cat.debug("Change project " + project.getChange_Project_Key() + ": " + project.getStatus() + " to " + newStatus);
			}
			// 1100 opens draft requests only when the project is in 1000. From any other status it
			// runs nothing here.
			if ("1100".equals(newStatus) && "1000".equals(project.getStatus())) {
				project.makeOpenFromDraft();
				saveChangeRequests(project);
			} else if ("1200".equals(newStatus)) {
				project.approve();
				saveChangeRequests(project);
			} else if ("1400".equals(newStatus)) {
				project.reject();
				saveChangeRequests(project);
			} else if ("1300".equals(newStatus)) {
				// A project that cannot be published fails with YSC91A_0014.
				if (!project.isPublishable()) {
					project.throwException("YSC91A_0014");
				}
				// Change requests are not saved here for 1300. Any other new status runs no rules.
				project.publish(false);
			}
		} finally {
			cat.endTimer("validateAndDefaultManageChangeProjectInput");
		}
	}

	/**
	 * The stored project of the input's ChangeProjectKey, else of its ChangeProjectID and
	 * OrganizationCode; null when there is none.
	 */
	private static YFS_Change_Project findProject(YFSContext ctx, YFCElement in) {
		String key = in.getAttribute("ChangeProjectKey");
		if (!YFCObject.isVoid(key)) {
			return YFS_Change_ProjectDBHome.getInstance().selectWithPK(ctx, key);
		}
		String id = in.getAttribute("ChangeProjectID");
		String org = in.getAttribute("OrganizationCode");
		if (YFCObject.isVoid(id) || YFCObject.isVoid(org)) {
			return null;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("CHANGE_PROJECT_ID", "=", id);
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", org);
		return YFS_Change_ProjectDBHome.getInstance().selectWithWhere(ctx, qb);
	}

	/**
	 * Writes the project's change requests as the status rules left them.
	 */
	private static void saveChangeRequests(YFS_Change_Project project) {
		for (YFS_Change_Request o : project.getChange_RequestList()) {
			o.update();
		}
	}
}
