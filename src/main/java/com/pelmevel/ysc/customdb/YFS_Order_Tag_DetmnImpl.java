package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Order_Tag_Detmn;

/**
 * Order tag detmn record with no behavior beyond its parent class.
 */
public class YFS_Order_Tag_DetmnImpl
    extends YFS_Order_Tag_Detmn
{
}
