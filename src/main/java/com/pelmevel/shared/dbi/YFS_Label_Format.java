/*
 * Represents one YFS_LABEL_FORMAT row and exposes four of its String columns, namely the format
 * id, the format file, the mapping XML and the print adapter, each read through getString by
 * column name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Label_FormatDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_LABEL_FORMAT.
 */
public class YFS_Label_Format extends YFCEntity<YFS_Label_Format> {

	public YFCEntityDBHome<YFS_Label_Format, ?> getDBHomeInstance() {
		return YFS_Label_FormatDBHome.getInstance();
	}

	/** LABEL_FORMAT_ID. */
	public String getLabel_Format_Id() {
		return getString("LABEL_FORMAT_ID");
	}

	/** LABEL_FORMAT_FILE. */
	public String getLabel_Format_File() {
		return getString("LABEL_FORMAT_FILE");
	}

	/** MAPPING_XML. */
	public String getMapping_XML() {
		return getString("MAPPING_XML");
	}

	/** PRINT_ADAPTER. */
	public String getPrint_Adapter() {
		return getString("PRINT_ADAPTER");
	}
}
