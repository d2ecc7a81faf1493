package com.pelmevel.shared.ysc.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.sterlingcommerce.woodstock.util.frame.Manager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The colony topology, read once from the metadata database (the dbPool connection): the
 * colonies of PLT_DB_COLONY, the pool of each of their table types (PLT_DB_COLONY_POOL) and the
 * connection each pool names (the jdbc params of PLT_DB_POOL.POOL_CONFIG).
 */
public class YSCColonyDbHelper {

	/**
	 * The instance is built once under the class lock and never rebuilt, so topology changes are
	 * not seen by this instance.
	 */
	private static YSCColonyDbHelper _instance;

	private final List<Colony> colonyList = new ArrayList<Colony>();
	private final List<String> tableTypeList = new ArrayList<String>();

	/**
	 * The topology, read on first use.
	 */
	public static synchronized YSCColonyDbHelper getInstance() {
		if (_instance == null) {
			_instance = new YSCColonyDbHelper();
		}
		return _instance;
	}

	protected YSCColonyDbHelper() {
		// The metadata connection is closed after reading. Each getMetadataConnection call opens a
		// new one.
		try (Connection conn = getMetadataConnection()) {
			// Without a PLT_DB_COLONY_POOL table, both lists stay empty instead of the constructor
			// failing.
			if (!conn.getMetaData().getTables(null, null, "PLT_DB_COLONY_POOL", null).next()) {
				return;
			}
			// Without yfs.colony.version every colony is read. Otherwise only the colonies of that
			// version are read.
			String version = YFSSystem.getProperty("yfs.colony.version");
			// Insertion order keeps the COLONY_ID order. The map links DB_COLONY_KEY values to
			// colonies for the pool rows read next.
			Map<String, Colony> byKey = new LinkedHashMap<String, Colony>();
			try (PreparedStatement ps = conn.prepareStatement(version == null
					? "SELECT DB_COLONY_KEY, COLONY_ID FROM PLT_DB_COLONY ORDER BY COLONY_ID"
					: "SELECT DB_COLONY_KEY, COLONY_ID FROM PLT_DB_COLONY WHERE COLONY_VERSION = ? ORDER BY COLONY_ID")) {
				if (version != null) {
					ps.setString(1, version);
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// Values are trimmed because keys and IDs are compared as plain strings. A
						// null COLONY_ID would fail here.
						Colony c = new Colony(rs.getString(2).trim());
						byKey.put(rs.getString(1).trim(), c);
						colonyList.add(c);
					}
				}
			}
			// The TreeSet drops repeated types and sorts them by name. For example, rows MASTER,
			// CONFIGURATION, MASTER give [CONFIGURATION, MASTER].
			TreeSet<String> types = new TreeSet<String>();
			try (PreparedStatement ps = conn.prepareStatement("SELECT CP.COLONY_KEY, CP.TABLE_TYPE, P.POOL_CONFIG"
					+ " FROM PLT_DB_COLONY_POOL CP LEFT OUTER JOIN PLT_DB_POOL P ON P.POOL_ID = CP.POOL_ID"
					+ " ORDER BY CP.TABLE_TYPE"); ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String tableType = rs.getString(2).trim();
					types.add(tableType);
					Colony c = byKey.get(rs.getString(1).trim());
					// Pool rows of colonies not loaded, such as those of another version, are
					// skipped. Their table types are still listed.
					if (c != null) {
						c.tableTypes.add(new TableType(tableType, ConnectionParams.parse(rs.getString(3))));
					}
				}
			}
			tableTypeList.addAll(types);
		} catch (SQLException e) {
			// On failure the instance is not set, so the next getInstance call tries again.
			throw new YFCException(e);
		}
	}

	/**
	 * Tells whether the installation runs with several colonies (yfs.multischema.enabled=Y).
	 */
	public boolean isMultiSchemaEnabled() {
		// Read on every call; the comparison ignores case.
		return "Y".equalsIgnoreCase(YFSSystem.getProperty("yfs.multischema.enabled"));
	}

	/**
	 * The colonies of the current colony version.
	 */
	public List<Colony> getColonyList() {
		// This returns the live list.
		return colonyList;
	}

	/**
	 * The table types that colonies are split by, in name order.
	 */
	public List<String> getTableTypeList() {
		return tableTypeList;
	}

	/**
	 * A new connection to the metadata database: the pool named by the dbPool setting.
	 */
	public Connection getMetadataConnection() throws SQLException {
		String pool = Manager.getProperty("dbPool");
		String driver = Manager.getDBProperty(pool + ".driver");
		try {
			// The driver class is loaded only when one is configured. Otherwise DriverManager must
			// find a driver for the URL by itself.
			if (driver != null) {
				Class.forName(driver);
			}
		} catch (ClassNotFoundException e) {
			throw new SQLException(e);
		}
		// The caller owns the connection and must close it.
		return DriverManager.getConnection(Manager.getDBProperty(pool + ".url"),
				Manager.getDBProperty(pool + ".user"), Manager.getDBProperty(pool + ".password"));
	}

	/**
	 * A colony and the table types it keeps.
	 */
	public static class Colony {
		private final String colonyId;
		private final List<TableType> tableTypes = new ArrayList<TableType>();

		Colony(String colonyId) {
			this.colonyId = colonyId;
		}

		/**
		 * The colony's ID.
		 */
		public String getColonyId() {
			return colonyId;
		}

		/**
		 * The colony's table types with their connections.
		 */
		public List<TableType> getTableTypes() {
			return tableTypes;
		}
	}

	/**
	 * One table type of a colony and the connection its tables live on.
	 */
	public static class TableType {
		private final String tableType;
		private final ConnectionParams connectionParam;

		TableType(String tableType, ConnectionParams connectionParam) {
			this.tableType = tableType;
			this.connectionParam = connectionParam;
		}

		/**
		 * The table type's name.
		 */
		public String getTableType() {
			return tableType;
		}

		/**
		 * The connection of the table type.
		 */
		public ConnectionParams getConnectionParam() {
			return connectionParam;
		}
	}

	/**
	 * The JDBC settings of a pool. Its string form, user@schema@url, tells connections apart.
	 */
	public static class ConnectionParams {
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		/**
		 * Reads the params of a POOL_CONFIG: jdbc/param elements with name and value.
		 */
		static ConnectionParams parse(String poolConfig) {
			ConnectionParams cp = new ConnectionParams();
			if (poolConfig != null && poolConfig.trim().length() > 0) {
				// Only direct param children of the document element are read. A null or blank
				// config gives empty params.
				for (YFCElement p : YFCDocument.getDocumentFor(poolConfig).getDocumentElement().getChildren("param")) {
					// A repeated name keeps its last value.
					cp.params.put(p.getAttribute("name"), p.getAttribute("value"));
				}
			}
			return cp;
		}

		/** The JDBC driver class. */
		public String getDriver() {
			return params.get("driver");
		}

		/** The JDBC URL. */
		public String getUrl() {
			return params.get("url");
		}

		/** The database user. */
		public String getUser() {
			return params.get("user");
		}

		/** The database password. */
		public String getPassword() {
			return params.get("password");
		}

		/** The schema the tables live in. */
		public String getSchema() {
			return params.get("schema");
		}

		public String toString() {
			// The password is left out. Missing params print as "null": user app, schema S1 and
			// url jdbc:x give "app@S1@jdbc:x", and an empty config gives "null@null@null".
			return getUser() + "@" + getSchema() + "@" + getUrl();
		}
	}
}
