package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Upload_Job;

/**
 * Upload job record with no behavior beyond its parent class.
 */
public class YFS_Upload_JobImpl
    extends YFS_Upload_Job
{
}
