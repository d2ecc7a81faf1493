/*
 * Maps one YFS_HOLD_TYPE_TRAN row onto the entity layer; its single member returns the table's DB
 * home.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Hold_Type_TranDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_HOLD_TYPE_TRAN.
 */
public class YFS_Hold_Type_Tran extends YFCEntity<YFS_Hold_Type_Tran> {

	public YFCEntityDBHome<YFS_Hold_Type_Tran, ?> getDBHomeInstance() {
		return YFS_Hold_Type_TranDBHome.getInstance();
	}
}
