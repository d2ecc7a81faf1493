/*
 * Binds YPM_PRICELIST_ASSIGNMENT rows to their DB home; no getters are added here, so columns are
 * read through inherited entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_AssignmentDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICELIST_ASSIGNMENT.
 */
public class YPM_Pricelist_Assignment extends YFCEntity<YPM_Pricelist_Assignment> {

	public YFCEntityDBHome<YPM_Pricelist_Assignment, ?> getDBHomeInstance() {
		return YPM_Pricelist_AssignmentDBHome.getInstance();
	}
}
