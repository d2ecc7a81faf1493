package com.ibm.sterling.afc.cassandra;

import com.sterlingcommerce.woodstock.util.frame.Manager;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The Cassandra settings, read from afccassandra.properties with Manager (a system property of the
 * same key wins): the contact points and port of the cluster, the default keyspace and the
 * keyspace of each table (TABLE.keyspace.name, looked up as upper-case, then lower-case table
 * name, then the default; the same lookup CassandraTableLoader uses for the DDL).
 */
public class PLTCassandraConfiguration {

	/** The name of the properties file (afccassandra.properties). */
	public static final String PROPERTIES = "afccassandra";

	/** Comma-separated contact points. */
	public static final String CONTACT_POINTS_PROP = "cassandra.contactpoints";
	/** The CQL native port. */
	public static final String PORT_PROP = "cassandra.port";
	/** The keyspace of tables that name none. */
	public static final String DEFAULT_KEYSPACE_PROP = "default.keyspace.name";
	/** Suffix of the per-table keyspace keys: TABLE.keyspace.name. */
	public static final String KEYSPACE_SUFFIX = ".keyspace.name";
	/** Y: the session manager creates the configured keyspaces that are missing. */
	public static final String CREATE_KEYSPACES_PROP = "cassandra.keyspace.create";
	/** The replication map used when a keyspace is created. */
	public static final String REPLICATION_PROP = "cassandra.keyspace.replication";

	private static final String DEFAULT_CONTACT_POINTS = "127.0.0.1";
	private static final int DEFAULT_PORT = 9042;
	private static final String DEFAULT_KEYSPACE = "inv";
	private static final String DEFAULT_REPLICATION = "{'class': 'SimpleStrategy', 'replication_factor': 1}";

	/**
	 * The default keyspace (default.keyspace.name, "inv" when unset).
	 */
	public static String getDefaultKeyspaceName() {
		return get(DEFAULT_KEYSPACE_PROP, DEFAULT_KEYSPACE);
	}

	/**
	 * The keyspace of a Cassandra table: TABLE.keyspace.name (upper case), table.keyspace.name
	 * (lower case), else the default keyspace.
	 */
	public static String getKeyspaceForTable(String tableName) {
		// The upper-case key is tried first, so it wins when both spellings are set.
		String upper = get(tableName.toUpperCase() + KEYSPACE_SUFFIX, null);
		if (upper != null) {
			return upper;
		}
		String lower = get(tableName.toLowerCase() + KEYSPACE_SUFFIX, null);
		return lower != null ? lower : getDefaultKeyspaceName();
	}

	/**
	 * The contact points of the cluster.
	 */
	public static String[] getContactPoints() {
		// Spaces around the commas are dropped, so "a, b" gives a and b.
		return get(CONTACT_POINTS_PROP, DEFAULT_CONTACT_POINTS).split("\\s*,\\s*");
	}

	/**
	 * The CQL native port of the cluster.
	 */
	public static int getPort() {
		String port = get(PORT_PROP, null);
		// A port that is not a number throws NumberFormatException.
		return port == null ? DEFAULT_PORT : Integer.parseInt(port);
	}

	/**
	 * True when missing keyspaces are to be created on connect.
	 */
	public static boolean isCreateKeyspaces() {
		return com.ibm.sterling.Utils.isTrue(get(CREATE_KEYSPACES_PROP, "N"));
	}

	/**
	 * The replication map of keyspaces created on connect.
	 */
	public static String getReplication() {
		return get(REPLICATION_PROP, DEFAULT_REPLICATION);
	}

	/**
	 * Every keyspace the settings name: the default one and those of the TABLE.keyspace.name keys.
	 */
	public static Set<String> getConfiguredKeyspaces() {
		Set<String> names = new LinkedHashSet<String>();
		// Insertion order keeps the default keyspace first, and a keyspace named twice appears
		// once.
		names.add(getDefaultKeyspaceName());
		Properties p = Manager.getProperties(PROPERTIES);
		for (String key : p.stringPropertyNames()) {
			// default.keyspace.name also ends with the suffix, so it is skipped here. Its value
			// was already added above.
			if (key.endsWith(KEYSPACE_SUFFIX) && !DEFAULT_KEYSPACE_PROP.equals(key)) {
				String v = p.getProperty(key).trim();
				if (v.length() > 0) {
					names.add(v);
				}
			}
		}
		return names;
	}

	private static String get(String key, String defaultValue) {
		String v = Manager.getProperty(PROPERTIES, key);
		// A blank value counts as unset, and values are returned trimmed.
		return v == null || v.trim().length() == 0 ? defaultValue : v.trim();
	}
}
