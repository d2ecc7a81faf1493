package com.pelmevel.shared.ycp;

/**
 * Constants shared by the modules.
 */
public interface YSharedConsts {

	/**
	 * What a configured entity endpoint (YFS_COMPONENT_ENDPOINT.PURPOSE) is used for.
	 */
	enum YFS_ENTITY_ENDPOINT_PURPOSE {
		/**
		 * Declaration order fixes ordinal() and compareTo; reordering or inserting constants
		 * changes both for any code that relies on them.
		 */
		READ, WRITE
	}
}
