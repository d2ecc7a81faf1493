/*
 * Wraps a YFS_PRINT_DOCUMENT_TRAN_ATTR row, which YFS_Print_Document reaches by its document id,
 * and returns its SAVE_DIRECTORY column as a string.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Print_Document_Tran_AttrDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PRINT_DOCUMENT_TRAN_ATTR.
 */
public class YFS_Print_Document_Tran_Attr extends YFCEntity<YFS_Print_Document_Tran_Attr> {

	public YFCEntityDBHome<YFS_Print_Document_Tran_Attr, ?> getDBHomeInstance() {
		return YFS_Print_Document_Tran_AttrDBHome.getInstance();
	}

	/** SAVE_DIRECTORY. */
	public String getSave_Directory() {
		return getString("SAVE_DIRECTORY");
	}
}
