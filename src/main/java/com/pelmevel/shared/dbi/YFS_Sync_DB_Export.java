/*
 * Maps one YFS_SYNC_DB_EXPORT row, reading its sequence number as a string and its export time as
 * a timestamp.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Sync_DB_ExportDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SYNC_DB_EXPORT.
 */
public class YFS_Sync_DB_Export extends YFCEntity<YFS_Sync_DB_Export> {

	public YFCEntityDBHome<YFS_Sync_DB_Export, ?> getDBHomeInstance() {
		return YFS_Sync_DB_ExportDBHome.getInstance();
	}

	/** SEQUENCE_NO. */
	public String getSequence_No() {
		// The sequence number is a string, so comparing two of them in Java orders them as text,
		// where 10 sorts before 9.
		return getString("SEQUENCE_NO");
	}

	/** DB_EXPORT_TIME. */
	public YTimestamp getDB_Export_Time() {
		return getTimestamp("DB_EXPORT_TIME");
	}
}
