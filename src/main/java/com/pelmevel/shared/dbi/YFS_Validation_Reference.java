/*
 * Wraps one YFS_VALIDATION_REFERENCE row; YFS_Validation reads these rows by VALIDATION_KEY and
 * splits their names into primary and informational sets.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Validation_ReferenceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_VALIDATION_REFERENCE.
 */
public class YFS_Validation_Reference extends YFCEntity<YFS_Validation_Reference> {

	public YFCEntityDBHome<YFS_Validation_Reference, ?> getDBHomeInstance() {
		return YFS_Validation_ReferenceDBHome.getInstance();
	}

	/** VALIDATION_REFERENCE_KEY. */
	public String getValidation_Reference_Key() {
		return getString("VALIDATION_REFERENCE_KEY");
	}

	/** REFERENCE_NAME. */
	public String getReference_Name() {
		// These names fill YFS_Validation's primary and informational name sets, which are
		// HashSets, so duplicate names collapse into one.
		return getString("REFERENCE_NAME");
	}

	/** IS_PRIMARY_REFERENCE. */
	public String getIs_Primary_Reference() {
		// YFS_Validation.getReferenceNames counts only the exact value Y as primary; any other
		// value, including null, makes the reference informational.
		return getString("IS_PRIMARY_REFERENCE");
	}
}
