/*
 * Holds the one home for YFS_PIPELINE_DEFINITION, bound to the YFS_Pipeline_Definition class and
 * returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Pipeline_Definition;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PIPELINE_DEFINITION.
 */
public class YFS_Pipeline_DefinitionDBHome extends YFCEntityDBHome<YFS_Pipeline_Definition, YFS_Pipeline_Definition> {

	private static final YFS_Pipeline_DefinitionDBHome _instance = new YFS_Pipeline_DefinitionDBHome();

	/**
	 * Protected, so outside this package and its subclasses the shared instance is the way in.
	 */
	protected YFS_Pipeline_DefinitionDBHome() {
		super("YFS_PIPELINE_DEFINITION", YFS_Pipeline_Definition.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Pipeline_DefinitionDBHome getInstance() {
		return _instance;
	}
}
