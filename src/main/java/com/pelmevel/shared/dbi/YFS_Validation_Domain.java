/*
 * Wraps one YFS_VALIDATION_DOMAIN row as an entity; its only own member returns the table's DB
 * home, and column access is inherited.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Validation_DomainDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_VALIDATION_DOMAIN.
 */
public class YFS_Validation_Domain extends YFCEntity<YFS_Validation_Domain> {

	public YFCEntityDBHome<YFS_Validation_Domain, ?> getDBHomeInstance() {
		return YFS_Validation_DomainDBHome.getInstance();
	}
}
