/*
 * Wraps a YFS_RETURN_DISPOSITION row, returning its DB home and reading DISPOSITION_CODE as a
 * string by column name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Return_DispositionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_RETURN_DISPOSITION.
 */
public class YFS_Return_Disposition extends YFCEntity<YFS_Return_Disposition> {

	public YFCEntityDBHome<YFS_Return_Disposition, ?> getDBHomeInstance() {
		return YFS_Return_DispositionDBHome.getInstance();
	}

	/** DISPOSITION_CODE. */
	public String getDisposition_Code() {
		return getString("DISPOSITION_CODE");
	}
}
