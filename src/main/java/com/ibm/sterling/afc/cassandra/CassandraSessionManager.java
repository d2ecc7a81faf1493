package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

/**
 * The process's one connection to Cassandra: a driver Cluster built from the contact points and
 * port of PLTCassandraConfiguration, and its Session. Statements name their keyspace, so the
 * session has none. When cassandra.keyspace.create is Y, the configured keyspaces that are
 * missing are created on connect.
 */
public class CassandraSessionManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(CassandraSessionManager.class);

	private static Cluster cluster;
	private static Session session;

	/**
	 * The session, connecting on first use (again after closeCluster).
	 */
	public static synchronized Session getSession() {
		// A session that was closed elsewhere is replaced as well as a missing one.
		if (session == null || session.isClosed()) {
			String[] points = PLTCassandraConfiguration.getContactPoints();
			int port = PLTCassandraConfiguration.getPort();
			Cluster c = Cluster.builder().addContactPoints(points).withPort(port).withoutJMXReporting().build();
			try {
				Session s = c.connect();
				if (PLTCassandraConfiguration.isCreateKeyspaces()) {
					for (String keyspace : PLTCassandraConfiguration.getConfiguredKeyspaces()) {
						s.execute("CREATE KEYSPACE IF NOT EXISTS " + keyspace + " WITH replication = "
								+ PLTCassandraConfiguration.getReplication());
					}
				}
				// The fields are set only after the keyspaces exist, so a failed connect leaves no
				// half-built session for the next call.
				cluster = c;
				session = s;
			} catch (RuntimeException e) {
				// The cluster that was just built is closed before rethrowing, so its driver
				// resources are not left open.
				c.close();
				throw new YFCException(e, "YFC0001", "Cannot connect to Cassandra at " + String.join(",", points) + ":" + port);
			}
			if (cat.isDebugEnabled()) {
				// cluster is not null here because it was assigned above in the same call.
				cat.debug("Connected to Cassandra cluster " + cluster.getMetadata().getClusterName());
			}
		}
		return session;
	}

	/**
	 * Closes the session and the cluster; the next getSession connects again.
	 */
	public static synchronized void closeCluster() {
		if (cluster != null) {
			cluster.close();
		}
		cluster = null;
		session = null;
	}
}
