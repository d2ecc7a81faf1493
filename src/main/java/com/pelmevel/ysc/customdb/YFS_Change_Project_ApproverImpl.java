package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Change_Project_Approver;

/**
 * Change project approver record with no behavior beyond its parent class.
 */
public class YFS_Change_Project_ApproverImpl
    extends YFS_Change_Project_Approver
{
}
