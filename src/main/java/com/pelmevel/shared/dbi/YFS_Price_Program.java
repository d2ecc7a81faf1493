/*
 * Ties one YFS_PRICE_PROGRAM row to its DB home through getDBHomeInstance and returns the
 * PRICE_PROGRAM_KEY column as a string, read by column name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Price_ProgramDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PRICE_PROGRAM.
 */
public class YFS_Price_Program extends YFCEntity<YFS_Price_Program> {

	public YFCEntityDBHome<YFS_Price_Program, ?> getDBHomeInstance() {
		return YFS_Price_ProgramDBHome.getInstance();
	}

	/** PRICE_PROGRAM_KEY. */
	public String getPrice_Program_Key() {
		return getString("PRICE_PROGRAM_KEY");
	}
}
