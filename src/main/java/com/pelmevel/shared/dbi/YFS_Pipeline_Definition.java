/*
 * Connects YFS_PIPELINE_DEFINITION rows to their DB home; no accessors are declared, so every
 * column is read or written through inherited entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Pipeline_DefinitionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PIPELINE_DEFINITION.
 */
public class YFS_Pipeline_Definition extends YFCEntity<YFS_Pipeline_Definition> {

	public YFCEntityDBHome<YFS_Pipeline_Definition, ?> getDBHomeInstance() {
		return YFS_Pipeline_DefinitionDBHome.getInstance();
	}
}
