package com.ibm.sterling.afc.cassandra;

import com.ibm.sterling.Utils;
import com.sterlingcommerce.woodstock.util.frame.Manager;

/**
 * Tells whether the platform uses Cassandra: the flag cassandra.enabled of afccassandra.properties
 * (Y/N; a system property of the same key wins). When it is off, every table is relational.
 */
public class CassandraInitializer {

	/** The afccassandra key of the on/off flag. */
	public static final String ENABLED_PROP = "cassandra.enabled";

	/**
	 * True when Cassandra is switched on. The flag is read on each call, so a changed system
	 * property takes effect at once.
	 */
	public static boolean useCassandra() {
		// An unset, empty or unrecognized flag counts as off, because isTrue accepts only Y, true
		// (any case) or 1.
		return Utils.isTrue(Manager.getProperty(PLTCassandraConfiguration.PROPERTIES, ENABLED_PROP));
	}
}
