package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Entity_ChangeDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.changedata.YSCContextUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

/**
 * A row of YFS_ENTITY_CHANGE.
 */
public class YFS_Entity_Change extends YFCEntity<YFS_Entity_Change> {

	/**
	 * Rows of this table are loaded and saved through this shared home.
	 */
	public YFCEntityDBHome<YFS_Entity_Change, ?> getDBHomeInstance() {
		return YFS_Entity_ChangeDBHome.getInstance();
	}

	/** TABLE_TYPE. */
	public String getTable_Type() {
		return getString("TABLE_TYPE");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** CHANGE_PROJECT_KEY. */
	public String getChange_Project_Key() {
		return getString("CHANGE_PROJECT_KEY");
	}

	/** CHANGE_REQUEST_KEY. */
	public String getChange_Request_Key() {
		return getString("CHANGE_REQUEST_KEY");
	}

	/** LOCKING_ENTITY. */
	public String getLocking_Entity() {
		return getString("LOCKING_ENTITY");
	}

	/** LOCKING_ENTITY_KEY. */
	public String getLocking_Entity_Key() {
		return getString("LOCKING_ENTITY_KEY");
	}

	/** ENTITY. */
	public String getEntity() {
		return getString("ENTITY");
	}

	/** ENTITY_KEY. */
	public String getEntity_Key() {
		return getString("ENTITY_KEY");
	}

	/** DB_OPERATION. */
	public String getDB_Operation() {
		return getString("DB_OPERATION");
	}

	/** EXPORTED. */
	public String getExported() {
		return getString("EXPORTED");
	}

	/** SYNC_EXPORTED. */
	public String getSync_Exported() {
		return getString("SYNC_EXPORTED");
	}

	/** MODIFYTS. */
	public YTimestamp getModifyts() {
		return getTimestamp("MODIFYTS");
	}

	/** COLONY_ID. */
	public String getColony_Id() {
		return getString("COLONY_ID");
	}

	/** Sets COLONY_ID. */
	public void setColony_Id(String value) {
		setColumnValue("COLONY_ID", value);
	}

	/** Sets CHANGE_PROJECT_KEY. */
	public void setChange_Project_Key(String value) {
		setColumnValue("CHANGE_PROJECT_KEY", value);
	}

	/** Sets CHANGE_REQUEST_KEY. */
	public void setChange_Request_Key(String value) {
		setColumnValue("CHANGE_REQUEST_KEY", value);
	}

	/** Sets ENTITY. */
	public void setEntity(String value) {
		setColumnValue("ENTITY", value);
	}

	/** Sets ENTITY_KEY. */
	public void setEntity_Key(String value) {
		setColumnValue("ENTITY_KEY", value);
	}

	/** Sets LOCKING_ENTITY. */
	public void setLocking_Entity(String value) {
		setColumnValue("LOCKING_ENTITY", value);
	}

	/** Sets LOCKING_ENTITY_KEY. */
	public void setLocking_Entity_Key(String value) {
		setColumnValue("LOCKING_ENTITY_KEY", value);
	}

	/** Sets TABLE_TYPE. */
	public void setTable_Type(String value) {
		setColumnValue("TABLE_TYPE", value);
	}

	/** Sets ORGANIZATION_CODE. */
	public void setOrganization_Code(String value) {
		setColumnValue("ORGANIZATION_CODE", value);
	}

	/** Sets SYNC_EXPORTED. */
	public void setSync_Exported(String value) {
		setColumnValue("SYNC_EXPORTED", value);
	}

	/** Sets DB_OPERATION. */
	public void setDB_Operation(String value) {
		setColumnValue("DB_OPERATION", value);
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Entity_Change newInstance(YFCDBContext ctx) {
		// Static, so a change row can be made from a context alone before one exists.
		return YFS_Entity_ChangeDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * Refuses (YSC91A_0007, a lock conflict at the ChangeProject locking level) a change to the
	 * entity while this unexported change belongs to another change project than the context's;
	 * CurrentChangeRequestKey names the change request that holds the entity.
	 */
	public void validateLocking() {
		// The cast assumes this row's context is a YFSContext. Any other context throws
		// ClassCastException here.
		String sProject = YSCContextUtils.getChangeProjectKey((YFSContext) getDBContext());
		// All three must hold to refuse: EXPORTED is not exactly Y, the row has a change project,
		// and that project differs from the context's. An exported change, or one with no project,
		// never refuses. A null context project with a set row project still refuses.
		if (!"Y".equals(getExported()) && !YFCObject.isVoid(getChange_Project_Key()) && !getChange_Project_Key().equals(sProject)) {
			YFCException ex = new YFCException("YSC91A_0007");
			ex.setAttribute("ChangeProjectKey", getChange_Project_Key());
			ex.setAttribute("Entity", getString("ENTITY"));
			ex.setAttribute("EntityKey", getEntity_Key());
			ex.setAttribute("LockingLevel", "ChangeProject");
			// Taken from this row, so it names the request holding the entity, not the caller's
			// request.
			ex.setAttribute("CurrentChangeRequestKey", getString("CHANGE_REQUEST_KEY"));
			throw ex;
		}
	}

	/**
	 * Logs the row's columns at debug level.
	 */
	public void printDebugInfo() {
		// The message string, with every column, is built before debug is called, even when debug
		// logging is off.
		YFCLogCategory.instance(YFS_Entity_Change.class).debug("YFS_ENTITY_CHANGE " + getColumnValues());
	}
}
