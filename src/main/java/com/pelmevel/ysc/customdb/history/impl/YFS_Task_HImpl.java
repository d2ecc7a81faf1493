package com.pelmevel.ysc.customdb.history.impl;

import com.pelmevel.shared.dbi.YFS_Task_H;

/**
 * Task history record with no behavior beyond its parent class.
 */
public class YFS_Task_HImpl
    extends YFS_Task_H
{
}
