package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Upload_Job_RecordBase;

/**
 * A row of YFS_UPLOAD_JOB_RECORD.
 */
public class YFS_Upload_Job_Record extends YFS_Upload_Job_RecordBase {
}
