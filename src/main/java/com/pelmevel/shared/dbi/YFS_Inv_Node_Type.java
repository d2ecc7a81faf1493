/*
 * Maps one YFS_INV_NODE_TYPE row and reads its NODE_TYPE_ID column by name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inv_Node_TypeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INV_NODE_TYPE.
 */
public class YFS_Inv_Node_Type extends YFCEntity<YFS_Inv_Node_Type> {

	public YFCEntityDBHome<YFS_Inv_Node_Type, ?> getDBHomeInstance() {
		return YFS_Inv_Node_TypeDBHome.getInstance();
	}

	/** NODE_TYPE_ID. */
	public String getNode_Type_Id() {
		// Returns the stored id unchanged, with no trimming or check.
		return getString("NODE_TYPE_ID");
	}
}
