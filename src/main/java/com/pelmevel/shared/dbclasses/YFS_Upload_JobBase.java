package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The generated base of a YFS_UPLOAD_JOB row: a master-data file to be loaded, its job type,
 * status and counts.
 */
public class YFS_Upload_JobBase extends YFCEntity<YFS_Upload_JobBase> {

	/**
	 * Returns YFS_Upload_JobDBHome, whose first type parameter is this base class; that is what
	 * allows the return type here.
	 */
	public YFCEntityDBHome<YFS_Upload_JobBase, ?> getDBHomeInstance() {
		return YFS_Upload_JobDBHome.getInstance();
	}

	/** JOB_KEY. */
	public String getJob_Key() {
		return getString("JOB_KEY");
	}

	/** JOB_TYPE. */
	public String getJob_Type() {
		return getString("JOB_TYPE");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** JOB_STATUS. */
	public long getJob_Status() {
		return getLong("JOB_STATUS");
	}

	/** Sets JOB_STATUS. */
	public void setJob_Status(long value) {
		// Numeric columns are stored as BigDecimal; valueOf keeps the long exact, so 1100 is
		// stored as 1100 with scale 0.
		setColumnValue("JOB_STATUS", java.math.BigDecimal.valueOf(value));
	}

	/** FILE_ATTACHMENT_KEY. */
	public String getFile_Attachment_Key() {
		return getString("FILE_ATTACHMENT_KEY");
	}

	/** TOTAL_COUNT. */
	public long getTotal_Count() {
		return getLong("TOTAL_COUNT");
	}

	/** Sets TOTAL_COUNT. */
	public void setTotal_Count(long value) {
		setColumnValue("TOTAL_COUNT", java.math.BigDecimal.valueOf(value));
	}

	/** Sets SUCCESS_COUNT. */
	public void setSuccess_Count(long value) {
		setColumnValue("SUCCESS_COUNT", java.math.BigDecimal.valueOf(value));
	}

	/** Sets ERROR_COUNT. */
	public void setError_Count(long value) {
		setColumnValue("ERROR_COUNT", java.math.BigDecimal.valueOf(value));
	}

	/** Sets ERROR_REASON. */
	public void setError_reason(String value) {
		// The method name has a lowercase "reason", but it writes the column ERROR_REASON.
		setColumnValue("ERROR_REASON", value);
	}
}
