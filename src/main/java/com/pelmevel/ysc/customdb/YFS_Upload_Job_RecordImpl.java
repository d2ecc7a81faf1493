package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Upload_Job_Record;

/**
 * Upload job record record with no behavior beyond its parent class.
 */
public class YFS_Upload_Job_RecordImpl
    extends YFS_Upload_Job_Record
{
}
