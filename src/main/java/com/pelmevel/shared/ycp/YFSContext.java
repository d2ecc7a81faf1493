package com.pelmevel.shared.ycp;

import com.pelmevel.shared.ysc.util.YSCColonyDbHelper;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContextListener;
import com.pelmevel.yfc.dblayer.YFCPostCommitListener;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.util.YFSInitializer;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.colony.PoolNameResolver;

import org.w3c.dom.Document;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context a program runs in: one JDBC connection of the dbPool in a transaction, the user
 * and program, the API output templates, transaction objects and post-commit listeners.
 */
public class YFSContext implements YFSEnvironment, YFCDBContext {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFSContext.class);

	private Connection connection;
	private final Map<String, Connection> colonyConnections = new HashMap<String, Connection>();
	private String userId;
	private String progId;
	private final Map<String, Document> apiTemplates = new HashMap<String, Document>();
	private final Map<String, Object> txnObjects = new HashMap<String, Object>();
	private final Map<String, String> ueParams = new HashMap<String, String>();
	private final List<YFCPostCommitListener> listeners = new ArrayList<YFCPostCommitListener>();
	private final PoolNameResolver poolResolver = new PoolNameResolver();
	private boolean systemCall;
	private int batchSize = 100;
	private YFCLocale locale;
	private String displayLocalizedFieldInLocale;
	private boolean dataSecurityExtensionDisabled;
	private final Map<String, String> appContextInfo = new HashMap<String, String>();
	private final List<YFCDBContextListener> dbContextListeners = new ArrayList<YFCDBContextListener>();
	private String callingOrganizationCode;

	/**
	 * Opens a context for the given user and program; the first context of a process that has
	 * not started the platform starts it.
	 */
	public YFSContext(String userId, String progId) {
		// Runs on every construction. Only the first context of a process that has not started the
		// platform starts it.
		YFSInitializer.initializeForContext();
		this.userId = userId;
		this.progId = progId;
	}

	/**
	 * The connection of the context, opened on first use with auto-commit off: with colonies
	 * enabled, that of the pool the ColonyId and TableType facts name, else that of the dbPool.
	 */
	public Connection getConnection() {
		// The pool is resolved on each call, so the connection returned follows the ColonyId and
		// TableType facts at the time of the call.
		YSCColonyDbHelper.ConnectionParams colonyPool = getColonyPool();
		// Connections are cached by the params' string form, so two params with the same string
		// share one connection.
		if (colonyPool != null && !colonyConnections.containsKey(colonyPool.toString())) {
			try {
				Connection c = DriverManager.getConnection(colonyPool.getUrl(), colonyPool.getUser(), colonyPool.getPassword());
				// Auto-commit is off on every connection, so their statements are committed or
				// rolled back only through commit and rollback.
				c.setAutoCommit(false);
				colonyConnections.put(colonyPool.toString(), c);
			} catch (SQLException e) {
				// A failed open leaves no cache entry, so the next call tries again.
				throw new YFCDBException(e, colonyPool.getUrl());
			}
		}
		if (colonyPool != null) {
			return colonyConnections.get(colonyPool.toString());
		}
		// The dbPool connection is opened once and reused until close sets it back to null.
		if (connection == null) {
			String pool = Manager.getProperty("dbPool");
			String url = Manager.getDBProperty(pool + ".url");
			try {
				String driver = Manager.getDBProperty(pool + ".driver");
				// Without a driver property, DriverManager has to find a driver on its own, as it
				// does for JDBC 4 drivers on the class path.
				if (driver != null) {
					Class.forName(driver);
				}
				connection = DriverManager.getConnection(url, Manager.getDBProperty(pool + ".user"),
						Manager.getDBProperty(pool + ".password"));
				connection.setAutoCommit(false);
			} catch (SQLException e) {
				throw new YFCDBException(e, url);
			} catch (ClassNotFoundException e) {
				// The missing driver class is wrapped so that callers see only YFCDBException.
				throw new YFCDBException(new SQLException(e), url);
			}
		}
		return connection;
	}

	/**
	 * The connection params of the pool of the ColonyId fact's colony for the TableType fact, or
	 * null when colonies are off or the facts name none.
	 */
	private YSCColonyDbHelper.ConnectionParams getColonyPool() {
		String colonyId = poolResolver.getFact("ColonyId");
		String tableType = poolResolver.getTableType();
		// All three are needed; without any one of them the dbPool connection is used.
		if (colonyId == null || tableType == null || !YSCMultiSchemaHelper.isMultiSchemaEnabled(this)) {
			return null;
		}
		for (YSCColonyDbHelper.Colony colony : YSCColonyDbHelper.getInstance().getColonyList()) {
			for (YSCColonyDbHelper.TableType tt : colony.getTableTypes()) {
				// The first colony and table type in list order that match both facts win.
				if (colony.getColonyId().equals(colonyId) && tt.getTableType().equals(tableType)) {
					return tt.getConnectionParam();
				}
			}
		}
		return null;
	}

	/**
	 * The connection a table's statements run on: the context's, as every table lives in the
	 * pool of the resolved colony.
	 */
	public Connection getConnectionForTable(String tableName) {
		// tableName is not read.
		return getConnection();
	}

	/**
	 * The connection of the context.
	 */
	public Connection getDBConnection() {
		return getConnection();
	}

	/**
	 * The type of the database a DB home's table lives on: 1 Oracle, 2 SQL Server, 3 DB2 (and
	 * Derby, which takes DB2's statements).
	 */
	public int getDBType(YFCEntityDBHome<?, ?> home) {
		// The home is not read; the type always comes from the dbPool's driver.
		return YSCMultiSchemaHelper.getDBTypeFromDriver(Manager.getDBProperty(Manager.getProperty("dbPool") + ".driver"));
	}

	/**
	 * Commits the transaction, then tells the post-commit listeners.
	 */
	public void commit() throws SQLException {
		// The loop runs over a copy. A listener added while they run goes into the live list and
		// is dropped by the clear below without being called.
		for (YFCDBContextListener listener : new ArrayList<YFCDBContextListener>(dbContextListeners)) {
			listener.beforeCommit(this);
		}
		// If a commit below throws, fireAfterCommit is not reached. Post-commit listeners and
		// transaction objects then stay until a later commit or rollback.
		dbContextListeners.clear();
		if (connection != null) {
			connection.commit();
		}
		// Connections commit one by one, so one that throws leaves the connections before it
		// committed.
		for (Connection c : colonyConnections.values()) {
			c.commit();
		}
		fireAfterCommit(true);
	}

	/**
	 * Rolls the transaction back, then tells the post-commit listeners.
	 */
	public void rollback() throws SQLException {
		// Before-commit listeners are dropped here without being called.
		dbContextListeners.clear();
		if (connection != null) {
			connection.rollback();
		}
		for (Connection c : colonyConnections.values()) {
			c.rollback();
		}
		fireAfterCommit(false);
	}

	private void fireAfterCommit(boolean success) {
		// The listeners are copied and cleared first, so a listener added during afterCommit
		// belongs to the next transaction.
		List<YFCPostCommitListener> l = new ArrayList<YFCPostCommitListener>(listeners);
		listeners.clear();
		// This also clears user objects such as CallType, since they share this map; afterCommit
		// already sees them gone.
		txnObjects.clear();
		for (YFCPostCommitListener listener : l) {
			listener.afterCommit(this, success);
		}
	}

	/**
	 * Rolls back what was not committed and closes the connection.
	 */
	public void close() {
		if (connection != null) {
			try {
				// Rolling back first discards uncommitted work instead of leaving it to the
				// driver, since JDBC leaves close with an open transaction to the implementation.
				if (!connection.isClosed()) {
					connection.rollback();
					connection.close();
				}
			} catch (SQLException e) {
				cat.warn("Closing the context failed", e);
			}
			// The field is reset even when closing failed, so the next getConnection opens a fresh
			// connection.
			connection = null;
		}
		// Each colony connection is closed on its own, so a failure on one does not keep the
		// others open.
		for (Connection c : colonyConnections.values()) {
			try {
				c.rollback();
				c.close();
			} catch (SQLException e) {
				cat.warn("Closing the context failed", e);
			}
		}
		colonyConnections.clear();
	}

	/**
	 * Adds a listener told before the transaction is committed.
	 */
	public void addListener(YFCDBContextListener listener) {
		dbContextListeners.add(listener);
	}

	/**
	 * The organization the context works for, or null.
	 */
	public String getCallingOrganizationCode() {
		return callingOrganizationCode;
	}

	/**
	 * Sets the organization the context works for.
	 */
	public void setCallingOrganizationCode(String sOrganizationCode) {
		this.callingOrganizationCode = sOrganizationCode;
	}

	/**
	 * Adds a listener told when the transaction ends.
	 */
	public void addPostCommitListener(YFCPostCommitListener listener) {
		listeners.add(listener);
	}

	/** The user running the context. */
	public String getUserId() {
		return userId;
	}

	/** The program running the context. */
	public String getProgId() {
		return progId;
	}

	/** How the context was started (user object CallType, such as MIGRATION), or null. */
	public String getCallType() {
		// A CallType user object that is not a String makes this cast throw.
		return (String) getUserObject("CallType");
	}

	/** The user running the context. */
	public String getUserID() {
		return userId;
	}

	/** Sets the user running the context. */
	public void setUserID(String userId) {
		this.userId = userId;
	}

	/** The program running the context. */
	public String getProgID() {
		return progId;
	}

	/** Sets the program running the context. */
	public void setProgID(String progId) {
		this.progId = progId;
	}

	/**
	 * The application context of the caller (for example its Channel), name to value; the map
	 * itself, which callers may change.
	 */
	public Map<String, String> getAppContextInfoMap() {
		// Changes made through the returned map are seen by every later reader of this context.
		return appContextInfo;
	}

	/**
	 * The output template of an API in this context: the one set for it, else the API's own
	 * (template/api/apiName.xml), else null.
	 */
	public Document getApiTemplate(String apiName) {
		// A template set to null behaves like a cleared one and falls back to the API's own
		// template.
		Document d = apiTemplates.get(apiName);
		if (d == null) {
			YFCDocument t = YCPTemplateManager.getInstance().getAPITemplate(null, apiName, null, null);
			d = t == null ? null : t.getDocument();
		}
		return d;
	}

	/**
	 * The output template set for an API in this context, or null.
	 */
	public Document getSetApiTemplate(String apiName) {
		return apiTemplates.get(apiName);
	}

	/**
	 * Sets the output template of an API for this context.
	 */
	public void setApiTemplate(String apiName, Document template) {
		apiTemplates.put(apiName, template);
	}

	/**
	 * Sets the output template of an API for this context.
	 */
	public void setApiTemplate(String apiName, YFCDocument template) {
		apiTemplates.put(apiName, template == null ? null : template.getDocument());
	}

	/**
	 * Drops the output template of an API.
	 */
	public void clearApiTemplate(String apiName) {
		apiTemplates.remove(apiName);
	}

	/**
	 * An object kept for the current transaction, or null.
	 */
	public Object getTxnObject(String key) {
		return txnObjects.get(key);
	}

	/**
	 * Keeps an object for the current transaction.
	 */
	public void setTxnObject(String key, Object value) {
		txnObjects.put(key, value);
	}

	/**
	 * An object kept under a name until the transaction ends, or null.
	 */
	public Object getUserObject(String name) {
		// User objects and transaction objects share one map, so the same name reaches both and
		// ends with the transaction.
		return txnObjects.get(name);
	}

	/**
	 * Keeps an object under a name until the transaction ends.
	 */
	public void setUserObject(String name, Object value) {
		txnObjects.put(name, value);
	}

	/**
	 * Marks the context as one the system runs for itself (not a user's call).
	 */
	public void setSystemCall(boolean systemCall) {
		this.systemCall = systemCall;
	}

	/**
	 * Sets how many statements a batch of updates holds.
	 */
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	/**
	 * Sets a parameter the user exits called next can read with getUEParam.
	 */
	public void setUEParam(String name, String value) {
		ueParams.put(name, value);
	}

	/**
	 * A parameter set with setUEParam, or null.
	 */
	public String getUEParam(String name) {
		return ueParams.get(name);
	}

	/**
	 * The user exit implemented for the key, or null (see YFSUserExitHelper).
	 */
	public Object getUserExit(String key) {
		return YFSUserExitHelper.getUserExit(this, null, key);
	}

	/**
	 * The database's current time.
	 */
	public YFCDate getDBDate() {
		try (Statement st = getConnection().createStatement();
				ResultSet rs = st.executeQuery("VALUES CURRENT_TIMESTAMP")) {
			rs.next();
			return new YFCDate(rs.getTimestamp(1));
		} catch (SQLException e) {
			throw new YFCDBException(e, "VALUES CURRENT_TIMESTAMP");
		}
	}

	/**
	 * The next number of a database sequence, for a key of the given width (the number always
	 * fits, so the width only documents the caller's column).
	 */
	public long getNextDBSeqNo(String sequenceName, int width) {
		// width is not read.
		return getNextDBSeqNo(sequenceName);
	}

	/**
	 * The next number of a database sequence (the sequences are created at platform start, see
	 * YFSInitializer.initializeDatabase).
	 */
	public long getNextDBSeqNo(String sequenceName) {
		// The name is put into the SQL text as it is, so it must be a plain sequence identifier.
		String sql = "VALUES NEXT VALUE FOR " + sequenceName;
		try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			throw new YFCDBException(e, sql);
		}
	}

	/**
	 * The connection's current isolation level, to hand back to resetIsolationLevelState.
	 */
	public Object getIsolationLevelState() {
		try {
			return Integer.valueOf(getConnection().getTransactionIsolation());
		} catch (SQLException e) {
			throw new YFCDBException(e, "getTransactionIsolation");
		}
	}

	/**
	 * Sets the connection's isolation level. The database types are those the level is meant for;
	 * -1 stands for all of them. Derby commits the open transaction when the level changes.
	 */
	public void setIsolationLevel(int level, int[] dbTypes) {
		// A null dbTypes applies the level on every database type.
		if (dbTypes != null) {
			// getDBType does not read its home, so null is enough here.
			int dbType = getDBType(null);
			boolean applies = false;
			for (int t : dbTypes) {
				if (t == -1 || t == dbType) {
					applies = true;
				}
			}
			if (!applies) {
				return;
			}
		}
		try {
			// The level is set only when it changes, because a change on Derby commits the open
			// transaction.
			if (getConnection().getTransactionIsolation() != level) {
				getConnection().setTransactionIsolation(level);
			}
		} catch (SQLException e) {
			throw new YFCDBException(e, "setTransactionIsolation");
		}
	}

	/**
	 * Puts back the isolation level read by getIsolationLevelState; null leaves it as it is.
	 */
	public void resetIsolationLevelState(Object state) {
		if (state instanceof Integer) {
			// -1 makes the restore apply whatever the database type.
			setIsolationLevel(((Integer) state).intValue(), new int[] { -1 });
		}
	}

	/**
	 * Tells whether data security filtering is switched off for the context.
	 */
	public boolean isDataSecurityExtensionDisabled() {
		return dataSecurityExtensionDisabled;
	}

	/**
	 * Switches data security filtering off (true) or on for the context.
	 */
	public void setDataSecurityExtensionDisabled(boolean disabled) {
		this.dataSecurityExtensionDisabled = disabled;
	}

	/**
	 * The code of the context's locale.
	 */
	public String getLocaleCode() {
		return getYFCLocale().getLocaleCode();
	}

	/**
	 * The locale of the context; the default locale until one is set.
	 */
	public YFCLocale getYFCLocale() {
		// The default is taken lazily; after setYFCLocale(null), the next read takes it again.
		if (locale == null) {
			locale = YFCLocale.getDefaultLocale();
		}
		return locale;
	}

	/**
	 * Sets the locale of the context.
	 */
	public void setYFCLocale(YFCLocale locale) {
		this.locale = locale;
	}

	/**
	 * The locale code (language[_country[_variant]]) the user wants localized fields shown in,
	 * or null.
	 */
	public String getDisplayLocalizedFieldInLocale() {
		return displayLocalizedFieldInLocale;
	}

	/**
	 * Sets the locale code localized fields are shown in.
	 */
	public void setDisplayLocalizedFieldInLocale(String sLocaleCode) {
		this.displayLocalizedFieldInLocale = sLocaleCode;
	}

	/**
	 * The transaction cache of a module: "YSC" gives the ysc module's cache of this transaction.
	 */
	public Object getTransactionCache(String sModule) {
		// Any other module gives null.
		return "YSC".equals(sModule) ? com.pelmevel.shared.ysc.YSCFactory.getCache(this) : null;
	}

	/**
	 * The environment handed to user exits and print adapters: this context.
	 */
	public YFSEnvironment getEnvironment() {
		return this;
	}

	/**
	 * Tells whether the connection has been opened.
	 */
	public boolean isConnectionInitialized() {
		// Only the dbPool connection counts here; colony connections are not considered.
		return connection != null;
	}

	/**
	 * The resolver of the pools this context's statements run on.
	 */
	public PoolNameResolver getPoolResolver() {
		return poolResolver;
	}
}
