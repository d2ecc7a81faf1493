/*
 * Wraps a YFS_PRINT_DOCUMENT row, exposing its id and default label format. It also follows the id
 * to the document's transaction-attribute row, which holds the save directory.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Print_DocumentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Print_Document_Tran_AttrDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PRINT_DOCUMENT.
 */
public class YFS_Print_Document extends YFCEntity<YFS_Print_Document> {

	public YFCEntityDBHome<YFS_Print_Document, ?> getDBHomeInstance() {
		return YFS_Print_DocumentDBHome.getInstance();
	}

	/** PRINT_DOCUMENT_ID. */
	public String getPrint_Document_Id() {
		return getString("PRINT_DOCUMENT_ID");
	}

	/** DEFAULT_LABEL_FORMAT_ID. */
	public String getDefault_Label_Format_Id() {
		return getString("DEFAULT_LABEL_FORMAT_ID");
	}

	/**
	 * The transaction attributes of this print document (its save directory), or null.
	 */
	public YFS_Print_Document_Tran_Attr getPrint_Document_Tran_Attr() {
		// Each call runs a fresh primary-key select on the transaction-attribute home, using this
		// row's PRINT_DOCUMENT_ID as the key, so the attribute row is keyed by the document id
		// itself; nothing is cached between calls.
		return YFS_Print_Document_Tran_AttrDBHome.getInstance().selectWithPK(getDBContext(), getPrint_Document_Id());
	}
}
