package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Ship_Node;

/**
 * The ship node entity as the custom layer names it; its custom methods are answered by
 * YSCShipNodeCustomDBUtilImpl through YFS_Ship_Node.
 */
public class YFS_Ship_NodeImpl extends YFS_Ship_Node {
}
