/*
 * Represents one YFS_MIGRATION_PROGRESS row, whose columns record a migration batch: table name,
 * batch id, type, status, start row, record counts, retry count, total time, session and error
 * message. Numeric columns are read as Double and written from a double converted with
 * BigDecimal.valueOf, while string columns pass straight to setColumnValue. Static helpers create
 * a row in a context and list the table's XML attribute names from the home's entity metadata.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Migration_ProgressDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of YFS_MIGRATION_PROGRESS.
 */
public class YFS_Migration_Progress extends YFCEntity<YFS_Migration_Progress> {

	public YFCEntityDBHome<YFS_Migration_Progress, ?> getDBHomeInstance() {
		return YFS_Migration_ProgressDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Migration_Progress newInstance(YFCDBContext ctx) {
		return YFS_Migration_ProgressDBHome.getInstance().newEntityInstance(ctx);
	}

	/** MODIFYTS. */
	public YTimestamp getModifyts() {
		// MODIFYTS is read only here; the class has no setter for it.
		return getTimestamp("MODIFYTS");
	}

	/**
	 * The XML names of the columns of YFS_MIGRATION_PROGRESS.
	 */
	public static List<String> getXMLAttributeNames() {
		// A fresh list is built on each call, so changing it affects nothing else; names come in
		// the order getAttributes yields them.
		List<String> names = new ArrayList<String>();
		for (Attribute a : YFS_Migration_ProgressDBHome.getInstance().getEntity().getAttributes()) {
			// Collects each attribute's XML name rather than its database column name.
			names.add(a.getXMLName());
		}
		return names;
	}

	/** Sets TABLE_NAME. */
	public void setTable_Name(String value) {
		setColumnValue("TABLE_NAME", value);
	}

	/** BATCH_ID. */
	public Double getBatch_Id() {
		return getDouble("BATCH_ID");
	}

	/** Sets BATCH_ID. */
	public void setBatch_Id(double value) {
		// valueOf goes through Double.toString, so setBatch_Id(3) stores BigDecimal 3.0 with scale
		// 1, not a long binary expansion.
		setColumnValue("BATCH_ID", java.math.BigDecimal.valueOf(value));
	}

	/** Sets TYPE. */
	public void setType(String value) {
		setColumnValue("TYPE", value);
	}

	/** STATUS. */
	public String getStatus() {
		return getString("STATUS");
	}

	/** Sets STATUS. */
	public void setStatus(String value) {
		setColumnValue("STATUS", value);
	}

	/** START_ROW. */
	public Double getStart_Row() {
		return getDouble("START_ROW");
	}

	/** Sets START_ROW. */
	public void setStart_Row(double value) {
		setColumnValue("START_ROW", java.math.BigDecimal.valueOf(value));
	}

	/** TOTAL_RECORDS. */
	public Double getTotal_Records() {
		return getDouble("TOTAL_RECORDS");
	}

	/** Sets TOTAL_RECORDS. */
	public void setTotal_Records(double value) {
		setColumnValue("TOTAL_RECORDS", java.math.BigDecimal.valueOf(value));
	}

	/** Sets RECORDS_MIGRATED. */
	public void setRecords_Migrated(double value) {
		// RECORDS_MIGRATED has a setter only; no getter in this class reads the value back.
		setColumnValue("RECORDS_MIGRATED", java.math.BigDecimal.valueOf(value));
	}

	/** RETRY_COUNT. */
	public Double getRetry_Count() {
		return getDouble("RETRY_COUNT");
	}

	/** Sets RETRY_COUNT. */
	public void setRetry_Count(double value) {
		setColumnValue("RETRY_COUNT", java.math.BigDecimal.valueOf(value));
	}

	/** TOTAL_TIME. */
	public Double getTotal_Time() {
		return getDouble("TOTAL_TIME");
	}

	/** Sets TOTAL_TIME. */
	public void setTotal_Time(double value) {
		setColumnValue("TOTAL_TIME", java.math.BigDecimal.valueOf(value));
	}

	/** SESSION_ID. */
	public String getSession_Id() {
		return getString("SESSION_ID");
	}

	/** Sets SESSION_ID. */
	public void setSession_Id(String value) {
		setColumnValue("SESSION_ID", value);
	}

	/** Sets ERROR_MESSAGE. */
	public void setError_Message(String value) {
		setColumnValue("ERROR_MESSAGE", value);
	}
}
