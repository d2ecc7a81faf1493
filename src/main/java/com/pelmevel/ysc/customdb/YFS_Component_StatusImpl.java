/*
 * Adds nothing to YFS_Component_Status; all behavior is inherited.
 */
package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Component_Status;

public class YFS_Component_StatusImpl
    extends YFS_Component_Status
{
}
