package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Change_ProjectDBHome;
import com.pelmevel.shared.dbclasses.YFS_Change_Project_ApproverDBHome;
import com.pelmevel.shared.dbclasses.YFS_Change_RequestDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Security_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_GroupDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of YFS_CHANGE_PROJECT. The status rules (approve, reject, publish, the status tests and
 * the user check) belong to the custom bean, ysc.customdb.YFS_Change_ProjectImpl, whose class the
 * home makes its rows of.
 */
public abstract class YFS_Change_Project extends YFCEntity<YFS_Change_Project> {

	/** The value of rule CHANGE_PROJECT_LOCK_LEVEL that locks entities per change project. */
	public static final Integer LOCK_LEVEL_CHANGE_PROJECT = Integer.valueOf(1);

	/** The value of rule CHANGE_PROJECT_LOCK_LEVEL that locks entities per change request. */
	public static final Integer LOCK_LEVEL_CHANGE_REQUEST = Integer.valueOf(2);

	/** CHANGE_PROJECT_ID, kept in step with the column. */
	protected String change_Project_ID;

	/** The change requests of the project, read on first use. */
	private List<YFS_Change_Request> change_RequestList;

	/**
	 * The home of YFS_CHANGE_PROJECT. It decides the class its rows are made of.
	 */
	public YFCEntityDBHome<YFS_Change_Project, ?> getDBHomeInstance() {
		return YFS_Change_ProjectDBHome.getInstance();
	}

	/**
	 * Sets a column; CHANGE_PROJECT_ID is also kept in the field change_Project_ID.
	 */
	public void setColumnValue(String column, Object value) {
		// The column is set first, so the field never holds a value the column lacks. Any value is
		// kept as its toString.
		super.setColumnValue(column, value);
		// Every write of CHANGE_PROJECT_ID goes through here, which keeps change_Project_ID in
		// step.
		if ("CHANGE_PROJECT_ID".equals(column)) {
			change_Project_ID = value == null ? null : value.toString();
		}
	}

	/** CHANGE_PROJECT_KEY. */
	public String getChange_Project_Key() {
		return getString("CHANGE_PROJECT_KEY");
	}

	/** CHANGE_PROJECT_ID. */
	public String getChange_Project_ID() {
		return getString("CHANGE_PROJECT_ID");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** TEAM_CODE. */
	public String getTeam_Code() {
		return getString("TEAM_CODE");
	}

	/** STATUS. */
	public String getStatus() {
		return getString("STATUS");
	}

	/** Sets STATUS. */
	public void setStatus(String value) {
		setColumnValue("STATUS", value);
	}

	/** MANAGE_USER_ID. */
	public String getManage_User_ID() {
		return getString("MANAGE_USER_ID");
	}

	/** USE_ENTERPRISE_SYNC_TIME. */
	public String getUse_Enterprise_Sync_Time() {
		return getString("USE_ENTERPRISE_SYNC_TIME");
	}

	/** CREATEUSERID. */
	public String getCreateuserid() {
		return getString("CREATEUSERID");
	}

	/**
	 * The organization of ORGANIZATION_CODE, or null.
	 */
	public YFS_Organization getOrganization() {
		// Queried on every call; the result is not kept.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", getOrganization_Code());
		return YFS_OrganizationDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/**
	 * The user group of USERGROUP_KEY, or null.
	 */
	public YFS_User_Group getUser_Group() {
		String key = getString("USERGROUP_KEY");
		// Only null skips the lookup. Unlike getParentCategory, a blank key is still passed to
		// selectWithPK.
		return key == null ? null : YFS_User_GroupDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/**
	 * The team (data security group) whose ID is TEAM_CODE, or null.
	 */
	public YFS_Data_Security_Group getData_Security_Group() {
		// Without a TEAM_CODE there is no team, so no query is made.
		if (getTeam_Code() == null) {
			return null;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("DATA_SECURITY_GROUP_ID", "=", getTeam_Code());
		return YFS_Data_Security_GroupDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/**
	 * The approvers of the project (YFS_CHANGE_PROJECT_APPROVER rows of its key).
	 */
	public List<YFS_Change_Project_Approver> getChange_Project_ApproverList() {
		// Read anew on every call, unlike the change requests.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("CHANGE_PROJECT_KEY", "=", getChange_Project_Key());
		return YFS_Change_Project_ApproverDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE);
	}

	/**
	 * The change requests of the project, read once (in key order) and then kept, so that the
	 * status rules and their caller work on the same request objects.
	 */
	public List<YFS_Change_Request> getChange_RequestList() {
		if (change_RequestList == null) {
			// The list is made before the query. A project without a key keeps this empty list,
			// even after a key is set.
			change_RequestList = new ArrayList<YFS_Change_Request>();
			if (getChange_Project_Key() != null) {
				PLTQueryBuilder qb = new PLTQueryBuilder();
				qb.appendString("CHANGE_PROJECT_KEY", "=", getChange_Project_Key());
				// Rows are added to change_RequestList in CHANGE_REQUEST_KEY order, with no row
				// limit.
				YFS_Change_RequestDBHome.getInstance().listWithWhere(getDBContext(), qb, "CHANGE_REQUEST_KEY",
						change_RequestList, Integer.MAX_VALUE);
			}
		}
		return change_RequestList;
	}

	/** Tells whether this is the DEFAULT change project. */
	public abstract boolean isDefaultChangeProject();

	/** Throws the error of the code for this project. */
	public abstract void throwException(String errorCode);

	/** Moves the draft requests to open. */
	public abstract void makeOpenFromDraft();

	/** Tells whether the project is open. */
	public abstract boolean isOpen();

	/** Tells whether work on the project is in progress. */
	public abstract boolean isWorkInProgress();

	/** Tells whether the project awaits approval. */
	public abstract boolean isAwaitingApproval();

	/** Approves the project's requests. */
	public abstract void approve();

	/** Publishes the project: clears its locks and, when asked, its entity changes. */
	public abstract void publish(boolean clearEntityChanges);

	/** Tells whether the project is published. */
	public abstract boolean isPublished();

	/** Marks the project as being published. */
	public abstract void beingPublished();

	/** Tells whether the project is being published. */
	public abstract boolean isBeingPublished();

	/** Rejects the project's requests. */
	public abstract void reject();

	/** The status codes a project may have, as keys. */
	public abstract Map<String, String> getValidStatuses();

	/** The status stored in the database. */
	public abstract String getOldStatus();

	/** Checks that the context user may change the project. */
	public abstract void validateUserForOperation();

	/** The manage user of the project. */
	public abstract YFS_User getManageUserID();

	/** The entity changes recorded for the project. */
	public abstract List<YFS_Entity_Change> getEntityChangeList();

	/** Tells whether entities are locked per change project. */
	public abstract boolean isLockLevelChangeProject();

	/** Tells whether the project may be published now. */
	public abstract boolean isPublishable();

	/** Tells whether a change to the project should update or check its user. */
	public abstract boolean shouldUpdateOrValidateUser();
}
