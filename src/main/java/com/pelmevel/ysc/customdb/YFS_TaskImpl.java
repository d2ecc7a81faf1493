package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Task;

/**
 * The task bean of the entity APIs: a task row with nothing added to the generated class.
 */
public class YFS_TaskImpl extends YFS_Task {
}
