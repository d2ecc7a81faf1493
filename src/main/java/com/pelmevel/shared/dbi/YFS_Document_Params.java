package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Document_ParamsDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_DOCUMENT_PARAMS.
 */
public class YFS_Document_Params extends YFCEntity<YFS_Document_Params> {

	public YFCEntityDBHome<YFS_Document_Params, ?> getDBHomeInstance() {
		return YFS_Document_ParamsDBHome.getInstance();
	}

	/** DOCUMENT_TYPE. */
	public String getDocument_Type() {
		return getString("DOCUMENT_TYPE");
	}

	/**
	 * Tells whether orders of this document type must name items that exist (VALIDATE_ITEM is Y).
	 */
	public boolean itemValidationRequired() {
		// Only an exact uppercase Y counts. Null, blank, lowercase y or N all give false.
		return "Y".equals(getString("VALIDATE_ITEM"));
	}
}
