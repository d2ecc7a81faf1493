package com.pelmevel.ssi.agent;

/**
 * What a mass sync re-indexes: every row of the enterprise (FULL), the rows indexed with an
 * older index configuration (VERSION_SYNC), or the rows never indexed (UNINDEXED).
 */
public enum MassSyncMode {
	/**
	 * Modes are parsed by exact name, so renaming a constant changes the criteria values accepted.
	 */
	FULL, VERSION_SYNC, UNINDEXED
}
