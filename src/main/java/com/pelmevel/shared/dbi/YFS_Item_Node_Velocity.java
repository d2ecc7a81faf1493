/*
 * Represents one YFS_ITEM_NODE_VELOCITY row; its single method returns
 * YFS_Item_Node_VelocityDBHome through getInstance, with all other behaviour inherited from
 * YFCEntity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Item_Node_VelocityDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ITEM_NODE_VELOCITY.
 */
public class YFS_Item_Node_Velocity extends YFCEntity<YFS_Item_Node_Velocity> {

	public YFCEntityDBHome<YFS_Item_Node_Velocity, ?> getDBHomeInstance() {
		return YFS_Item_Node_VelocityDBHome.getInstance();
	}
}
