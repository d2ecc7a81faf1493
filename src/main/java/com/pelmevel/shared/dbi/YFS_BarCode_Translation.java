/*
 * Exposes a barcode translation row as read-only values. The translation source, identifier, alias
 * and flow key come back as text, and the barcode length and the value's start and end positions
 * come back as longs, each read by column name from the inherited store.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_BarCode_TranslationDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_BARCODE_TRANSLATION.
 */
public class YFS_BarCode_Translation extends YFCEntity<YFS_BarCode_Translation> {

	public YFCEntityDBHome<YFS_BarCode_Translation, ?> getDBHomeInstance() {
		return YFS_BarCode_TranslationDBHome.getInstance();
	}

	/** BARCODE_TRANSLATION_SOURCE. */
	public String getBarCode_Translation_Source() {
		return getString("BARCODE_TRANSLATION_SOURCE");
	}

	/** VARIABLE_LENGTH_FLAG. */
	public String getVariable_Length_Flag() {
		return getString("VARIABLE_LENGTH_FLAG");
	}

	/** APPLICATION_IDENTIFIER. */
	public String getApplication_Identifier() {
		return getString("APPLICATION_IDENTIFIER");
	}

	/** BARCODE_LENGTH. */
	public long getBarCode_Length() {
		return getLong("BARCODE_LENGTH");
	}

	/** BARCODE_VAL_START_POSITION. */
	public long getBarCode_Val_Start_Position() {
		// Start and end positions are returned as stored; nothing here checks that start comes
		// before end or that either one lies within BARCODE_LENGTH.
		return getLong("BARCODE_VAL_START_POSITION");
	}

	/** BARCODE_VAL_END_POSITION. */
	public long getBarCode_Val_End_Position() {
		return getLong("BARCODE_VAL_END_POSITION");
	}

	/** ALIAS_NAME. */
	public String getAlias_Name() {
		return getString("ALIAS_NAME");
	}

	/** FLOW_KEY. */
	public String getFlow_Key() {
		return getString("FLOW_KEY");
	}
}
