package com.pelmevel.ysc.customdb.history.impl;

import com.pelmevel.shared.dbi.YFS_Batch_H;

/**
 * Batch history record with no behavior beyond its parent class.
 */
public class YFS_Batch_HImpl
    extends YFS_Batch_H
{
}
