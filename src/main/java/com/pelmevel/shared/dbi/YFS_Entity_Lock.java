/*
 * Maps one YFS_ENTITY_LOCK row, giving read access to its change project and change request keys
 * and to the locking entity and that entity's key.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Entity_LockDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ENTITY_LOCK.
 */
public class YFS_Entity_Lock extends YFCEntity<YFS_Entity_Lock> {

	public YFCEntityDBHome<YFS_Entity_Lock, ?> getDBHomeInstance() {
		return YFS_Entity_LockDBHome.getInstance();
	}

	/** CHANGE_PROJECT_KEY. */
	public String getChange_Project_Key() {
		// Empty or unset keys come back as getString yields them; this class applies no checks.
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
}
